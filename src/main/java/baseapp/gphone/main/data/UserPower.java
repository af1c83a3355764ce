/*
 * Maps numeric power levels to roles, names and chat styling. Each role constant is the lower
 * bound of a band that runs up to the next constant, and SUPER_ADMIN is open above.
 */
package baseapp.gphone.main.data;

public class UserPower 
{
	public static final int VIP = 5;
	public static final int OFFICER = 10;
	public static final int POWER_OFFICER = 15;
	public static final int ADMIN = 20;
	public static final int SUPER_ADMIN = 25;
	
	// return true if equal or larger than role
	public static boolean equalsOrLargerThanRole(int power, int role)
	{
		return power >= role;
	}
	
	/**
	 * True only when power lies inside the role's own band. Power 12 with OFFICER gives true
	 * because 12 is below POWER_OFFICER, but with VIP gives false because 12 reaches OFFICER. A
	 * role that is not one of the constants gives false.
	 */
	public static boolean hasRole(int power, int role)
	{
		boolean ret = true;
		
		if (power < role) return false;
		
		switch (role)
		{
		case VIP: 
			if (power >= OFFICER) ret = false; 
			break;
		case OFFICER:
			if (power >= POWER_OFFICER) ret = false;
			break;
		case POWER_OFFICER:
			if (power >= ADMIN) ret = false;
			break;
		case ADMIN:
			if (power >= SUPER_ADMIN) ret = false;
			break;
		case SUPER_ADMIN:
			break;
		default:
			ret = false;
		}
		
		return ret;
	}
	
	public static String powerName(String s)
	{
		String ret = "";
		
		int x = 0;
		try
		{
			// Null, or text that is not a decimal integer, leaves x at 0, which names a plain
			// user.
			x = Integer.parseInt(s);
		}
		catch (NumberFormatException e){;}
		
		if (x >= SUPER_ADMIN)
			ret = "Super Admin";
		else if (x >= ADMIN)
			ret = "Administrator";
		else if (x >= POWER_OFFICER)
			ret = "Power Officer";
		else if (x >= OFFICER)
			ret = "Officer";
		else if (x >= VIP)
			ret = "VIP User";
		else
			ret = "User";
		
		return ret;
	}
	
	public static String powerChatColor(int x)
	{
		String ret = "";
		
		// Levels below VIP get an empty attribute, so their text keeps the view's colour.
		if (x >= SUPER_ADMIN)
			ret = "color=\"#330000\"";
		else if (x >= ADMIN)
			ret = "color=\"#660000\"";
		else if (x >= POWER_OFFICER)
			ret = "color=\"#990000\"";
		else if (x >= OFFICER)
			ret = "color=\"#990000\"";
		else if (x >= VIP)
			ret = "color=\"#000099\"";
		
		return ret;
	}
	
	public static String powerChatSize(int x)
	{
		String ret = "";
		
		// POWER_OFFICER and above get bold; lower levels get no tag.
		if (x >= SUPER_ADMIN)
			ret = "<b>";
		else if (x >= ADMIN)
			ret = "<b>";
		else if (x >= POWER_OFFICER)
			ret = "<b>";
		else if (x >= OFFICER)
			ret = "";
		else if (x >= VIP)
			ret = "";
		
		return ret;
	}
	
	/**
	 * Power 20 gives "<b><font color=\"#660000\">" followed by the text, while power 0 gives
	 * "<font >" and then the text.
	 */
	public static String styleContent(int power, String s)
	{
		// The opening tags are left unclosed; Html.fromHtml closes them at the end of the text.
		return powerChatSize(power) + "<font " + powerChatColor(power) + ">" + s;
	}
}
