/*
 * Eleven-slot record of a user's full profile. It combines the identity fields of MyProfileData
 * with popularity progress, cash and power as in MyProfileValueData, plus creation and last-login
 * times.
 */
package baseapp.gphone.main.data;

public class UserFullProfileData extends DataBase
{
	public static int GID = 0;
	public static int UID = 1;
	public static int AVATAR = 2;
	public static int DISPLAY = 3;
	public static int POP_LEVEL = 4;
	public static int POP_TO_NEXT = 5;
	public static int POP_TOTAL_NEXT = 6;
	public static int CASH = 7;
	public static int POWER = 8;
	public static int CREATE_TIME = 9;
	public static int LAST_LOGIN = 10;
	public static int LENGTH = 11;
	
	public UserFullProfileData()
	{
		super();
		length = LENGTH;
		baseData = new String[length];
	}
	
	public UserFullProfileData(String[] data)
	{
		super(data);
		length = LENGTH;
	}
}
