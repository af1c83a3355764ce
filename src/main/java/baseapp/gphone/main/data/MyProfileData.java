/*
 * Seven-slot record of the signed-in user's profile. GameStatsAdapter compares its UID slot with
 * each stats row to highlight the user's own row.
 */
package baseapp.gphone.main.data;

public class MyProfileData extends DataBase
{
	public static int GID = 0;
	public static int UID = 1;
	public static int AVATAR = 2;
	public static int DISPLAY = 3;
	public static int CREATE_TIME = 4;
	public static int LAST_LOGIN = 5;
	public static int EMAIL = 6;
	public static int LENGTH = 7;
	
	public MyProfileData()
	{
		super();
		length = LENGTH;
		baseData = new String[length];
	}
	
	public MyProfileData(String[] data)
	{
		super(data);
		length = LENGTH;
	}
}
