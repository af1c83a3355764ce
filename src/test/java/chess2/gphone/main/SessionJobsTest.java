package chess2.gphone.main;

import static chess2.gphone.main.AppHarness.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	@Test
	public void versionCheckAtStart() {
		MainActivity activity = launch();
		waitForToast(activity.getString(R.string.verify_version_done), 10000);
	}
}
