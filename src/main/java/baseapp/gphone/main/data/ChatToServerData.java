/*
 * Outgoing chat message as a two-slot record: the text and the recipient's uid.
 */
package baseapp.gphone.main.data;

public class ChatToServerData extends DataBase 
{
	public static final int CONTENT = 0;
	public static final int TO_UID = 1;
	
	public static final int LENGTH = 2;
	
	public ChatToServerData() 
	{
		super(); 
		length = LENGTH;
		baseData = new String[length];
	}
	
	public ChatToServerData(String[] data) 
	{
		super(data);
		length = LENGTH;
	}
	
	/**
	 * Returns the array the record holds, not a copy, so changes to it change the record.
	 */
	public String[] getStrings()
	{
		return baseData;
	}
}
