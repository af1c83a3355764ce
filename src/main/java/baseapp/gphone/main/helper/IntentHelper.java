/*
 * Starts an activity for a result through the BaseApp singleton instead of a caller's Activity.
 */
package baseapp.gphone.main.helper;

import android.content.Intent;

import baseapp.gphone.main.BaseApp;

public class IntentHelper {

	public static void startActivityForResult(Intent intent, int requestCode) {
		BaseApp.getInstance().startActivityForResult(intent, requestCode);
	}
	
}
