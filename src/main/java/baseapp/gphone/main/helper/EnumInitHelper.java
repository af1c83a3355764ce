/*
 * Reads the name of each given enum constant, keeping only the last.
 */
package baseapp.gphone.main.helper;

public class EnumInitHelper {

	private static String tempEnumName;
	
	public static void init(Enum [] enums) {
		for (Enum aEnum : enums) {
			tempEnumName = aEnum.name();
		}
	}
}
