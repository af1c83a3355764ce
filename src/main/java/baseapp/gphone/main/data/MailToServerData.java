/*
 * Three-slot outgoing mail record: recipient uid, title and body, built empty or around an
 * existing array.
 */
package baseapp.gphone.main.data;

public class MailToServerData extends DataBase 
{
	public static final int TO_UID = 0;
	public static final int TITLE = 1;
	public static final int CONTENT = 2;
	public static final int LENGTH = 3;
	
	public MailToServerData() 
	{
		super(); 
		length = LENGTH;
		baseData = new String[length];
	}
	
	public MailToServerData(String[] data) 
	{
		super(data);
		length = LENGTH;
	}
}
