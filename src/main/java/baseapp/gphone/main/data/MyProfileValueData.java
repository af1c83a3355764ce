/*
 * Five-slot record of the user's changing values: popularity level and progress to the next level,
 * cash and power.
 */
package baseapp.gphone.main.data;

public class MyProfileValueData extends DataBase
{
	public static int POP_LEVEL = 0;
	public static int POP_TO_NEXT = 1;
	public static int POP_TOTAL_NEXT = 2;
	public static int CASH = 3;
	public static int POWER = 4;
	public static int LENGTH = 5;
	
	public MyProfileValueData()
	{
		super();
		length = LENGTH;
		baseData = new String[length];
	}
	
	public MyProfileValueData(String[] data)
	{
		super(data);
		length = LENGTH;
	}
}
