package chess2.gphone.main;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: runs MainActivity in Robolectric, leaves it on its login screen, writes
 * target/login.png.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppHarness.launch();
		// The screenshot is taken only once the login button is shown, so it shows the login
		// screen and not an earlier one.
		AppHarness.waitUntil("login screen", 10000, () -> activity.findViewById(R.id.login_button_view).isShown());
		AppHarness.screenshot(activity, new File("target/login.png"));
	}
}
