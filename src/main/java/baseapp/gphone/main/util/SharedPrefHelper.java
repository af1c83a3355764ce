/*
 * Returns the app's default SharedPreferences for the given context.
 */
package baseapp.gphone.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefHelper {
	public static SharedPreferences getDefault(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}
}
