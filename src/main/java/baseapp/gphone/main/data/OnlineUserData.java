/*
 * Eight-slot record of a user shown in lists. It is built empty, around an array, or converted
 * from a leaderboard or chat record.
 */
package baseapp.gphone.main.data;

public class OnlineUserData extends DataBase 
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
	
	public OnlineUserData() 
	{
		super(); 
		length = LENGTH;
		baseData = new String[length];
	}
	
	public OnlineUserData(String[] data) 
	{
		super(data);
		length = LENGTH;
	}
	
	public static OnlineUserData convertFromLeaderboardData(LeaderboardData input)
	{
		// Copies only uid, name, avatar and power. GID, POP_LEVEL, CASH and GAME stay null in the
		// fresh array.
		OnlineUserData ud = new OnlineUserData();
		ud.setField(UID, input.getField(LeaderboardData.UID));
		ud.setField(DISPLAY, input.getField(LeaderboardData.NAME));
		ud.setField(AVATAR, input.getField(LeaderboardData.AVATAR));
		ud.setField(POWER, input.getField(LeaderboardData.POWER));
		
		return ud;
	}
	
	public static OnlineUserData convertFromChatToClientData(ChatToClientData input)
	{
		OnlineUserData ud = new OnlineUserData();
		// The sender's uid becomes the user's uid. The recipient uid and the other chat slots are
		// dropped.
		ud.setField(UID, input.getField(ChatToClientData.FROM_UID));
		ud.setField(DISPLAY, input.getField(ChatToClientData.DISPLAY));
		ud.setField(AVATAR, input.getField(ChatToClientData.AVATAR));
		ud.setField(POWER, input.getField(ChatToClientData.POWER));
		
		return ud;
	}
}
