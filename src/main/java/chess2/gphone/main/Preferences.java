/*
 * Copies three user settings from the default SharedPreferences into static BaseConfig fields, and
 * opens the settings screen on request. init() loads the settings once and registers a handler
 * that starts this activity when PreferenceShouldShow fires. The activity shows the preferences
 * XML and loads again in onPause, so changes take effect when the screen is left.
 */
package chess2.gphone.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;

/**
 * The settings screen. Its values go into BaseConfig at init() and whenever the screen is left.
 */
public class Preferences extends PreferenceActivity {
	public static void init() {
		load();
		HandlerEventRegistry.addHandler(EventDict.PreferenceShouldShow, new EventHandler() {
			public void onEvent(Object who, Object data) {
				BaseApp.getInstance().startActivity(new Intent(BaseApp.getInstance(), Preferences.class));
			}
		});
	}

	private static void load() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(BaseApp.getInstance());
		BaseConfig.GAME_SOUND = p.getBoolean("enable_sound", false);
		// The two list settings are stored as strings, hence parseInt; a missing key reads as 1.
		BaseConfig.SHOW_INDICATOR = Integer.parseInt(p.getString("show_game_indicator", "1"));
		BaseConfig.SHOW_GAME_ROOM = Integer.parseInt(p.getString("show_full_game_room", "1"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onPause() {
		super.onPause();
		load();
	}
}
