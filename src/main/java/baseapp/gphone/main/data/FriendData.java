/*
 * Friend-list record with the same eight-slot layout as OnlineUserData.
 */
package baseapp.gphone.main.data;

public class FriendData extends DataBase 
{
	public static int GID = 0;
	public static int UID = 1;
	public static int AVATAR = 2;
	public static int DISPLAY = 3;
	public static int POP_LEVEL = 4;
	public static int CASH = 5;
	public static int POWER = 6;
	public static int GAME = 7;
	public static int LENGTH = 8;
	
	public FriendData() 
	{
		super(); 
		length = LENGTH;
		baseData = new String[length];
	}
	
	public FriendData(String[] data) 
	{
		super(data);
		length = LENGTH;
	}
	
	public OnlineUserData toOnlineUserData()
	{
		// setData replaces the new object's array with this one, so both records share a single
		// array. This relies on the two classes using matching indices.
		OnlineUserData ret = new OnlineUserData();
		ret.setData(this.baseData);
		return ret;
	}
}
