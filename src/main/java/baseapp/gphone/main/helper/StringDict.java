/*
 * Resolves a string resource through BaseApp, or returns an empty string when no instance exists.
 */
package baseapp.gphone.main.helper;

import baseapp.gphone.main.BaseApp;

public class StringDict {

	public static String getString(int id) {
		BaseApp baseApp = BaseApp.getInstance();
		if (baseApp != null) {
			return baseApp.getString(id);
		}
		return "";
	}
}
