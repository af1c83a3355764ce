/*
 * Holds one incoming chat message as a nine-slot string record, with each position named by a
 * constant and accessed through the base class's getField and setField.
 */
package baseapp.gphone.main.data;

public class ChatToClientData extends DataBase 
{
	public static final int FROM_UID = 0;
	public static final int CONTENT = 1;
	public static final int DISPLAY = 2;
	public static final int AVATAR = 3;
	public static final int GAME = 4;
	public static final int POP = 5;
	public static final int COIN = 6;
	public static final int POWER = 7;
	public static final int TO_UID = 8;
	public static final int LENGTH = 9;
	
	public ChatToClientData() 
	{
		super(); 
		length = LENGTH;
		baseData = new String[length];
	}
	
	/**
	 * Wraps the given array as it is, and sets length to nine whatever the array's real size.
	 */
	public ChatToClientData(String[] data) 
	{
		super(data);
		length = LENGTH;
	}
}
