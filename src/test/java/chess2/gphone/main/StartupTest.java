/*
 * Launches MainActivity through AppHarness, waits up to 10 s for the login button, then turns to
 * landscape and back. After each turn it looks the views up again on the same activity object, so
 * that activity must rebuild its own views on a configuration change.
 */
package chess2.gphone.main;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void startsOnLoginScreenAndSurvivesRotation() {
		MainActivity activity = AppHarness.launch();
		AppHarness.waitUntil("login screen", 10000, () -> activity.findViewById(R.id.login_button_view).isShown());
		assertTrue(activity.findViewById(R.id.login_user_name).isShown());
		assertTrue(activity.findViewById(R.id.login_user_ava).isShown());

		View loginButton = activity.findViewById(R.id.login_button_view);
		View board = activity.findViewById(R.id.chess_game_view);
		rotate(activity, "land", Configuration.ORIENTATION_LANDSCAPE);
		View landButton = activity.findViewById(R.id.login_button_view);
		// Different instances show the views were rebuilt for landscape rather than kept.
		assertNotSame(loginButton, landButton);
		assertNotSame(board, activity.findViewById(R.id.chess_game_view));
		assertTrue(landButton.isShown());

		rotate(activity, "port", Configuration.ORIENTATION_PORTRAIT);
		assertNotSame(landButton, activity.findViewById(R.id.login_button_view));
		assertTrue(activity.findViewById(R.id.login_button_view).isShown());
	}

	static void rotate(MainActivity activity, String qualifier, int orientation) {
		// A leading plus adds the qualifier to Robolectric's current ones instead of replacing
		// them, so later resource lookups pick that orientation's variants.
		RuntimeEnvironment.setQualifiers("+" + qualifier);
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = orientation;
		// Sent to the running activity instead of recreating it, which is why the test may keep
		// using its activity reference.
		activity.onConfigurationChanged(config);
		AppHarness.idle();
	}
}
