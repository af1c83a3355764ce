/*
 * Drives the launched app through its session flows: the version check at start, a required
 * update, email sign-in, account creation and recovery, sign-out and signing in again, the back
 * key, reconnection after a dropped link, server-pushed alerts, and moving between tabs and menu
 * links. Each test starts MainActivity through AppHarness, taps and types by resource id, and
 * waits with timeouts on toasts, view stages or Manager flags. StandIn answers as the server and
 * can be reconfigured or made to drop, kick or push, while PeerClient adds a second signed-in user
 * where a test needs one.
 */
package chess2.gphone.main;

import static chess2.gphone.main.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.net.Msg;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	/**
	 * The account most tests sign in with; "alice123" is the password the server accepts for it,
	 * as signInWithEmail shows by failing with "alice321" first.
	 */
	private static final String ALICE = "alice@example.com";

	@Test
	public void versionCheckAtStart() {
		MainActivity activity = launch();
		waitForToast(str(R.string.verify_version_done), 10000);
		// with the version port closed, the check that a rotated login screen runs again fails
		StandIn.stop();
		// Waiting until the first check is over means the failure toast below can only come from
		// the second check that the rotation starts, run after the port was closed.
		waitUntil("first check over", 10000, () -> !Manager.getInstance().isConnectingInfoServer);
		StartupTest.rotate(activity, "land", Configuration.ORIENTATION_LANDSCAPE);
		waitForToast(str(R.string.verify_version_fail), 10000);
	}

	@Test
	public void requiredUpdateRefusesFileNotSignedLikeApp() throws Exception {
		MainActivity activity = launch();
		waitForToast(str(R.string.verify_version_done), 10000);
		// Requiring version 99 makes the next check demand an update, and the served file is 8192
		// zero bytes, which carry no signature matching the app's.
		StandIn.requireVersion("99");
		StandIn.putFile("/bin/Chess.apk", new byte[8192]);
		File sdcard = new File("/sdcard"), apk = new File(sdcard, "Chess.apk");
		boolean made = sdcard.mkdir();	// the device's shared storage, where the app saves the update
		// The finally block removes /sdcard only when this test created it, so a directory that
		// already existed is left in place.
		try {
			waitUntil("first check over", 10000, () -> !Manager.getInstance().isConnectingInfoServer);
			StartupTest.rotate(activity, "land", Configuration.ORIENTATION_LANDSCAPE);
			// Only the check run again after rotation sees the new version requirement, so the
			// update dialog appears after the rotate and not at start.
			waitUntil("update dialog", 10000, () -> str(R.string.require_update_content).equals(text(R.id.alert_content)));
			click(R.id.alert_close);
			// Both conditions sit in one wait: the error text must show and no Chess.apk may
			// remain on storage, so a refused file is also deleted.
			waitUntil("download refused", 10000, () -> str(R.string.canceling_due_to_error).equals(text(R.id.download_update_progress_text)) && !apk.exists());
			assertTrue(StandIn.askedOverTls("/bin/Chess.apk"));
			Thread.sleep(500);	// lets the finished task post its result
			idle();
			// No activity was started, so the refused file never reached an install step.
			assertNull(shadowOf(activity).getNextStartedActivity());
			click(R.id.download_update_cancel);
			assertFalse(shown(R.id.download_update_cancel));
		} finally {
			if (made) sdcard.delete();
		}
	}

	@Test
	public void signInWithEmail() throws Exception {
		launch();
		openSignupOption(R.id.signup_rg_2);
		// "a@b" is refused before any network call, which is why the invalid_email toast is
		// checked at once without a wait.
		type(R.id.signin_email_login, "a@b");
		type(R.id.signin_email_pw, "alice123");
		click(R.id.signin_email_next);
		assertTrue(toastShown(str(R.string.invalid_email)));
		// A leading space and capitals still reach the password check for Alice's account, as the
		// incorrect_password toast that follows shows.
		type(R.id.signin_email_login, " Alice@Example.com");
		type(R.id.signin_email_pw, "alice321");
		click(R.id.signin_email_next);
		waitForToast(str(R.string.incorrect_password), 10000);
		// A failed sign-in also ends the connection, so the test waits for that toast before
		// trying again.
		waitForToast(str(R.string.disconnected_from_server), 10000);
		type(R.id.signin_email_pw, "alice123");
		click(R.id.signin_email_next);
		waitForStage(ViewStage.STAGE_GAME_LOBBY);
		// Bob sends 2056 with "1001", the id the profile tab shows for Alice, and field 1 of the
		// 2059 reply must echo it back.
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			bob.send(2056, "1001");
			assertEquals("1001", bob.field(2059, 1));
		}
	}

	@Test
	public void signUpOptions() {
		launch();
		openSignupOption(R.id.signup_rg_1);
		click(R.id.create_acc_cancel);
		pickSignupOption(R.id.signup_rg_2);
		click(R.id.signin_email_back);
		pickSignupOption(R.id.signup_rg_3);
		click(R.id.forget_acc_cancel);
		((RadioGroup) view(R.id.signup_rg)).clearCheck();
		click(R.id.signup_next);
		assertFalse(shown(R.id.signup_next));
		// The login button reopens the sign-up dialog so that its cancel button can be checked
		// too.
		click(R.id.login_button_view);
		click(R.id.signup_cancel);
		assertFalse(shown(R.id.signup_next));
	}

	@Test
	public void createAccount() {
		launch();
		openSignupOption(R.id.signup_rg_1);
		// "sysop" is refused locally, checked with no wait; the email is Alice's, so the next
		// attempt fails on the server with email_in_use.
		type(R.id.create_acc_disp, "sysop");
		type(R.id.create_acc_pw, "erin123");
		type(R.id.create_acc_pw2, "erin123");
		type(R.id.create_acc_email, ALICE);
		click(R.id.create_acc_next);
		assertTrue(toastShown(str(R.string.check_dispname_no_sys)));
		type(R.id.create_acc_disp, "Erin");
		click(R.id.create_acc_next);
		waitForToast(str(R.string.email_in_use), 10000);
		waitForToast(str(R.string.disconnected_from_server), 10000);
		type(R.id.create_acc_email, "erin@example.com");
		click(R.id.create_acc_next);
		waitForStage(ViewStage.STAGE_GAME_LOBBY);
		assertTrue(toastShown(str(R.string.welcome_renteno)));
		assertEquals("Erin", text(R.id.bar_dispname));
	}

	@Test
	public void recoverAccount() {
		launch();
		openSignupOption(R.id.signup_rg_3);
		// An unknown address is refused by the server, and the connection drop toast follows
		// before the mixed-case address for Alice succeeds.
		type(R.id.forget_acc_email, "nobody@example.com");
		click(R.id.forget_acc_next);
		waitForToast(str(R.string.account_recovery_email_not_found), 10000);
		waitForToast(str(R.string.disconnected_from_server), 10000);
		type(R.id.forget_acc_email, "Alice@Example.com");
		click(R.id.forget_acc_next);
		waitForToast(str(R.string.account_recovery_done), 10000);
	}

	/** J9 log out, the bars while signed out, J3 sign in again with the saved account. */
	@Test
	public void logOutThenSignInWithSavedAccount() throws Exception {
		MainActivity activity = launch();
		signIn(ALICE, "alice123");
		// Back in the lobby opens a confirmation; answering no must leave the view stage
		// unchanged.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		click(R.id.confirm_no);
		assertEquals(ViewStage.STAGE_GAME_LOBBY, Manager.getInstance().viewStage);
		click(R.id.bar_exit);
		view(R.id.confirm_yes).performClick();
		// the lobby stays on screen until the app handles its sign-out: the bars then only say offline
		for (long end = System.currentTimeMillis() + 10000; Manager.getInstance().isUserAuthenticated() && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// These taps happen while signed out but before the login screen shows, so each gives one
		// in_offline_mode toast, which is why the count below is exactly 2.
		view(R.id.tab_chat).performClick();
		view(R.id.bar_mail).performClick();
		waitForStage(ViewStage.STAGE_LOGIN);
		assertEquals(2, toastCount(str(R.string.in_offline_mode)));
		assertTrue(toastShown(str(R.string.signing_out)));
		waitForToast(str(R.string.disconnected_from_server), 10000);
		// The login screen keeps the saved account, showing its display name.
		assertEquals("Alice", text(R.id.login_user_name));
		// Each pass taps the login button only when no check is running and none has passed, so
		// checks are retried without stacking until the server is reachable.
		waitUntil("version checked", 10000, () -> {
			Manager m = Manager.getInstance();
			if (!m.canConnectToServer && !m.isConnectingInfoServer)
				view(R.id.login_button_view).performClick();	// a tap while unchecked only checks again
			return m.canConnectToServer;
		});
		click(R.id.login_button_view);
		waitForStage(ViewStage.STAGE_GAME_LOBBY);
		assertEquals("Alice", text(R.id.bar_dispname));
	}

	@Test
	public void backOnLoginScreenQuits() {
		MainActivity activity = launch();
		waitForStage(ViewStage.STAGE_LOGIN);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reconnectAfterDrop() {
		launch();
		signIn(ALICE, "alice123");
		// Dropping Alice's connection should open the reconnect dialog, whose text has [n]
		// replaced by 5, the number the app counts down from.
		StandIn.drop(ALICE);
		waitUntil("reconnect dialog", 10000, () -> str(R.string.reconnect_starting).replace("[n]", "5").equals(text(R.id.alert_content)));
		// Fifteen seconds leaves room for the countdown plus the reconnect itself.
		waitUntil("reconnected", 15000, () -> str(R.string.reconnect_done).equals(text(R.id.alert_content)));
		waitUntil("dialog closed", 5000, () -> !shown(R.id.alert_content));
		click(R.id.tab_chat);
		// Three chat rooms loading after the reconnect show that the new session answers requests.
		waitUntil("chat rooms", 10000, () -> ((ListView) view(R.id.chatroomlist)).getCount() == 3);
	}

	@Test
	public void serverNotices() {
		launch();
		signIn(ALICE, "alice123");
		// The pushed 4480 must show its second field as an alert whose title is
		// server_message_title.
		StandIn.push(ALICE, new Msg(4480, new String[] {"", "Restart at noon"}));
		waitUntil("server message", 10000, () -> "Restart at noon".equals(text(R.id.alert_content)));
		assertEquals(str(R.string.server_message_title), text(R.id.alert_title));
		click(R.id.alert_close);
		// notices of nearly 2 KB each, back to back, arrive without a reconnect (which waits 5 s)
		String[] longNotices = new String[4];
		for (int i = 0; i < 4; i++) {
			// Each notice repeats its index plus " Restart at noon. " 90 times; for i = 0 that is
			// 19 characters times 90, 1710 characters.
			longNotices[i] = (i + " Restart at noon. ").repeat(90);
			StandIn.push(ALICE, new Msg(4480, new String[] {"", longNotices[i]}));
		}
		// The 4 s limit is shorter than the 5 s a reconnect waits, so passing proves the notices
		// arrived over the same connection.
		waitUntil("long server messages", 4000, () -> longNotices[3].equals(text(R.id.alert_content)));
		// The alerts stack with the last one pushed on top, so closing them in order 3, 2, 1, 0
		// uncovers each earlier notice.
		for (int i = 3; i >= 0; i--) {
			assertEquals(longNotices[i], text(R.id.alert_content));
			click(R.id.alert_close);
		}
		StandIn.push(ALICE, new Msg(2369, new String[] {"up", "3"}));
		// The pushed 2369 with "up" and "3" shows score_level_upgrade_to with [x] replaced by 3.
		waitUntil("level up", 10000, () -> str(R.string.score_level_upgrade_to).replace("[x]", "3").equals(text(R.id.alert_content)));
		click(R.id.alert_close);
		// Being kicked must return the app to the login screen and report the disconnection.
		StandIn.kick(ALICE);
		waitForStage(ViewStage.STAGE_LOGIN);
		waitForToast(str(R.string.disconnected_from_server), 10000);
	}

	/** J13 tabs and sub-tabs, J14 top bar, J15 the menu's links. */
	@Test
	public void tabsTopBarAndMenuLinks() {
		MainActivity activity = launch();
		signIn(ALICE, "alice123");
		// Each pair is a view to tap and the view stage Manager must report right after it,
		// checked with no wait; the taps run in the listed order, since each top button belongs to
		// the tab tapped before it.
		Object[][] steps = {
				{R.id.top_button_leaderboard, ViewStage.STAGE_LEADERBOARD}, {R.id.top_button_lobby, ViewStage.STAGE_GAME_LOBBY},
				{R.id.tab_chat, ViewStage.STAGE_CHAT_ROOM_LIST}, {R.id.top_button_mail, ViewStage.STAGE_MAIL_LIST},
				{R.id.top_button_private_chat, ViewStage.STAGE_PRIVATE_CHAT_LIST}, {R.id.top_button_chat_rooms, ViewStage.STAGE_CHAT_ROOM_LIST},
				{R.id.tab_friends, ViewStage.STAGE_FRIEND_LIST}, {R.id.top_button_blacklist, ViewStage.STAGE_BLACKLIST},
				{R.id.top_button_random, ViewStage.STAGE_SEARCH_PLAYER_LIST}, {R.id.top_button_friends, ViewStage.STAGE_FRIEND_LIST},
				{R.id.tab_profile, ViewStage.STAGE_PROFILE_GAME_STATS}, {R.id.top_button_profile_function, ViewStage.STAGE_PROFILE_FUNCTION},
				{R.id.top_button_profile_stats, ViewStage.STAGE_PROFILE_GAME_STATS}, {R.id.tab_more, ViewStage.STAGE_SEARCH_PLAYER_LIST},
				{R.id.bar_mail, ViewStage.STAGE_MAIL_LIST}, {R.id.bar_chat, ViewStage.STAGE_PRIVATE_CHAT_LIST},
				{R.id.tab_lobby, ViewStage.STAGE_GAME_LOBBY}};
		for (Object[] step : steps) {
			click((Integer) step[0]);
			assertEquals(step[1], Manager.getInstance().viewStage);
		}
		// Outside any game room, the room button only explains that with an alert.
		click(R.id.bar_room);
		assertEquals(str(R.string.game_room_not_in), text(R.id.alert_content));
		click(R.id.alert_close);
		// Each pair is a menu item id and the address its item must open as an ACTION_VIEW intent.
		String[][] links = {{"4", "http://games.example/game-downloads/"}, {"5", "http://games.example/game-help"},
				{"6", "http://shop.example/donate.html"}, {"21", "http://shop.example/buyvip.html"}};
		for (String[] link : links) {
			menu(Integer.parseInt(link[0]));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(link[1], intent.getDataString());
		}
	}

	/**
	 * Reads strings from the app's own resources so assertions match the text the app shows.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * A view that is not present counts as hidden, which lets tests check that a dialog has closed
	 * and its views are gone.
	 */
	private static boolean shown(int id) {
		View v = view(id);
		return v != null && v.isShown();
	}
}
