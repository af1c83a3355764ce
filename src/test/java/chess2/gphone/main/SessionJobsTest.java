package chess2.gphone.main;

import static chess2.gphone.main.AppHarness.*;
import static org.junit.Assert.assertEquals;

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

	@Test
	public void signInWithEmail() throws Exception {
		launch();
		signIn("alice@example.com", "alice123");
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			bob.send(2056, "1001");
			assertEquals("1001", bob.field(2059, 1));
		}
	}
}
