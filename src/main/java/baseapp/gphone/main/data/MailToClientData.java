/*
 * Nine-slot record of a received mail: sender details, title, creation time, state and body. The
 * UNREAD and READ constants are strings, like every slot in the record.
 */
package baseapp.gphone.main.data;

public class MailToClientData extends DataBase 
{
	public static final String UNREAD = "1";
	public static final String READ = "2";
	
	public static final int ID = 0;
	public static final int FROM_ID = 1;
	public static final int FROM_DISPLAY_NAME = 2;
	public static final int FROM_AVATAR = 3;
	public static final int FROM_POWER = 4;
	public static final int TITLE = 5;
	public static final int CREATE_TIME = 6;
	public static final int STATE = 7;
	public static final int CONTENT = 8;
	public static final int LENGTH = 9;
	
	public MailToClientData() 
	{
		super(); 
		length = LENGTH;
		baseData = new String[length];
	}
	
	public MailToClientData(String[] data) 
	{
		super(data);
		length = LENGTH;
	}
}
