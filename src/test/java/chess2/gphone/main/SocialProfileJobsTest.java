/*
 * Drives the signed-in app through friends, blacklist, mail, player search and the player menu,
 * the own profile and its functions, avatar change, settings and staff moderation. Tests sign in
 * as Alice and find list rows by building each adapter position with getView and matching its
 * text, so rows need not be on screen. PeerClient connections for Bob and Carol act as other
 * users: they create game rooms, send mail and chat, and receive the messages that moderation
 * sends them, while StandIn pushes server messages or raises Alice's power. Helpers wrap row
 * lookup and clicks, long presses, search, alert waits and lobby polling.
 */
package chess2.gphone.main;

import static chess2.gphone.main.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.net.Msg;
import standin.StandIn;

/** Issue 8: friends, blacklist, players, profile, settings and moderation (J46-J66). */
@RunWith(RobolectricTestRunner.class)
public class SocialProfileJobsTest {

	@Test
	public void friendsAndBlacklist() throws Exception {
		// Every test here signs in as Alice, whose id is 1001 and who starts with Bob as an
		// offline friend.
		MainActivity a = launch();
		signIn("alice@example.com", "alice123");
		click(R.id.tab_friends);
		waitForRow(R.id.friendlist, "Bob");	// J46: pushed at sign-in, Bob offline
		// The title joins the two counts, e.g. "Online: 0 | Total: 1" with English strings: no
		// friend online out of one.
		assertEquals(a.getString(R.string.online) + ": 0 | " + a.getString(R.string.total) + ": 1", text(R.id.friendlist_title));
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			// Tapping the load_more row asks for the list again, now that Bob is connected.
			clickRow(R.id.friendlist, a.getString(R.string.load_more));
			waitUntil("Bob online", 10000, () -> rowAt(R.id.friendlist, "Bob") >= 0	// the title follows the rows
					&& text(R.id.friendlist_title).startsWith(a.getString(R.string.online) + ": 1"));
			clickRow(R.id.friendlist, "Bob");	// J49
			click(R.id.friend_remove_friend);
			click(R.id.confirm_yes);
			waitForToast(a.getString(R.string.friend_remove_done), 10000);
			// Removing the only friend leaves the list empty, so the empty view shows.
			assertTrue(view(R.id.friend_list_empty).isShown());
			// Bob mails Alice's id with the subject "Hello"; the add-friend button on that mail
			// row adds him back.
			bob.send(4445, "1001", "Hello", "Friends again?");	// J47 from a mail
			click(R.id.tab_chat);
			click(R.id.top_button_mail);
			waitForRow(R.id.mail_list, "Hello");
			row(R.id.mail_list, "Hello").findViewById(R.id.mail_add_friend).performClick();
			waitForToast(a.getString(R.string.friend_add_done), 10000);
		}
		click(R.id.tab_more);
		// Searching "a" lists players whose rows hold that letter, among them Dave, Alice and
		// Carol.
		search("a");
		waitForRow(R.id.searchlist, "Dave");
		clickRow(R.id.searchlist, "Alice");	// J47, J50: yourself
		click(R.id.player_add_friend);
		click(R.id.player_blacklist);
		// Alice may neither befriend nor blacklist herself; both refusals are toasts shown with no
		// wait.
		assertTrue(toastShown(a.getString(R.string.friend_add_not_self)) && toastShown(a.getString(R.string.blacklist_user_not_self)));
		click(R.id.player_cancel);
		clickRow(R.id.searchlist, "Carol");	// J47 from the player menu
		click(R.id.player_add_friend);
		clickRow(R.id.searchlist, "Dave");	// J50
		click(R.id.player_blacklist);
		click(R.id.confirm_yes);
		waitForToast(a.getString(R.string.blacklist_user_done), 10000);
		click(R.id.tab_friends);
		waitForRow(R.id.friendlist, "Carol");
		click(R.id.top_button_blacklist);	// J51
		// The blacklist is fetched through its load_more row before Dave's row can be tapped.
		clickRow(R.id.blacklist, a.getString(R.string.load_more));
		clickRow(R.id.blacklist, "Dave");
		click(R.id.black_list_player_unignore);
		waitForToast(a.getString(R.string.blacklist_user_undone), 10000);
		assertTrue(view(R.id.black_list_empty).isShown());
	}

	@Test
	public void myProfileAndItsFunctions() throws Exception {
		MainActivity a = launch();
		signIn("alice@example.com", "alice123");
		click(R.id.tab_profile);	// J54
		// Alice's profile shows id 1001, 100 coins, the plain User power and an ELO of 1200.
		assertEquals(a.getString(R.string.id) + ": 1001", text(R.id.profile_top_name));
		assertEquals(a.getString(R.string.coin) + ": 100", text(R.id.profile_top_coin));
		assertEquals(" | User", text(R.id.profile_top_power));
		assertEquals("(ELO: 1200)", text(R.id.my_profile_value_tv));
		// stats of a game not played yet: the chess row, built in that row's recycled view, shows its stats again
		StandIn.push("alice@example.com", new Msg(2067, new String[] {"5", "Go", "", "", "", "", "", "", "", "", "", "", "", ""}));
		ListView stats = (ListView) view(R.id.profile_bottom_stats);
		waitUntil("stats of two games", 10000, () -> stats.getAdapter().getCount() == 2);
		// Row 1, the empty game, is built first and handed in as the view row 0 reuses, so chess
		// must show its stats icons again in a view the empty row had changed.
		View chess = stats.getAdapter().getView(0, stats.getAdapter().getView(1, null, stats), stats);
		for (int id : new int[] {R.id.stats_score_icon, R.id.stats_rank_icon, R.id.stats_rank, R.id.stats_win_lose, R.id.stats_tie_quit})
			assertEquals(View.VISIBLE, chess.findViewById(id).getVisibility());
		click(R.id.top_button_profile_function);	// J55
		clickRow(R.id.profile_bottom_function, a.getString(R.string.buy_vip));
		assertEquals("http://vendor.example/shop/buyvip.html", shadowOf(a).getNextStartedActivity().getDataString());
		clickRow(R.id.profile_bottom_function, a.getString(R.string.refer_a_friend_get_reward));
		// The started activity wraps a share intent in EXTRA_INTENT, and its text must carry
		// Alice's id 1001.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1001"));
		// This function shows an alert first, and only closing it opens the market search address.
		clickRow(R.id.profile_bottom_function, a.getString(R.string.post_comment_get_reward));
		click(R.id.alert_close);
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("http://market.android.com/search"));
		clickRow(R.id.profile_bottom_function, a.getString(R.string.set_referrer_get_reward));	// J60
		// Submitting with no referrer fails; 1002, Bob's id, is then accepted.
		click(R.id.change_referrer_submit);
		waitForAlert(a.getString(R.string.refer_set_fail_content));
		type(R.id.change_referrer_new, "1002");
		click(R.id.change_referrer_submit);
		waitForAlert(a.getString(R.string.refer_set_done_content));
		click(R.id.change_referrer_cancel);
		clickRow(R.id.profile_bottom_function, a.getString(R.string.how_many_refer_by_me));
		waitForAlert(a.getString(R.string.refer_progress).replace("[x]", "0"));
		clickRow(R.id.profile_bottom_function, a.getString(R.string.change_name));	// J56
		// An 11-letter name is refused at once with check_dispname_short, with no server round
		// trip.
		type(R.id.change_name_new, "Abcdefghijk");
		click(R.id.change_name_submit);
		assertTrue(toastShown(a.getString(R.string.check_dispname_short)));
		type(R.id.change_name_new, "Alicia");
		click(R.id.change_name_submit);
		waitForToast(a.getString(R.string.change_dispname_done), 10000);
		assertEquals("Alicia", text(R.id.bar_dispname));
		clickRow(R.id.profile_bottom_function, a.getString(R.string.change_password));	// J58
		click(R.id.change_pw_submit);
		assertTrue(toastShown(a.getString(R.string.change_password_old_empty)));
		type(R.id.change_pw_old, "wrong12");
		type(R.id.change_pw_new, "alice789");
		type(R.id.change_pw_new2, "alice789");
		click(R.id.change_pw_submit);
		// This toast text comes from the server as written, not from the app's resources.
		waitForToast("The old password is not correct.", 10000);
		// After a refused change the stored password stays "alice123"; only the accepted change
		// replaces it.
		assertEquals("alice123", Manager.getInstance().password);
		type(R.id.change_pw_old, "alice123");
		type(R.id.change_pw_new, "alice456");
		type(R.id.change_pw_new2, "alice456");
		click(R.id.change_pw_submit);
		waitForToast(a.getString(R.string.change_password_done), 10000);
		assertEquals("alice456", Manager.getInstance().password);
		clickRow(R.id.profile_bottom_function, a.getString(R.string.change_email));	// J59
		// "x" fails the local email check, as "a@b" does at sign-in.
		type(R.id.change_email_new, "x");
		click(R.id.change_email_submit);
		assertTrue(toastShown(a.getString(R.string.invalid_email)));
		type(R.id.change_email_new, "alicia@example.com");
		click(R.id.change_email_submit);
		waitForToast(a.getString(R.string.change_email_done), 10000);
	}

	@Test
	public void changeAvatar() throws Exception {	// J57
		MainActivity a = launch();
		signIn("alice@example.com", "alice123");
		click(R.id.tab_profile);
		click(R.id.profile_top_avatar_iv);
		// Submitting before any image is picked only shows a hint toast.
		click(R.id.change_ava_submit);
		assertTrue(toastShown("Please click the avatar box to pick an image to upload."));
		click(R.id.change_ava_picker);
		// A cancelled picker result gives an error toast and leaves nothing to upload.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(toastShown("Error: Failed to pick an image."));
		// A 400x300 PNG written to a temp file stands in as the image the picker returns.
		File picked = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(R.id.change_ava_picker);
		// The picker result carries the file's uri, which the app reads to build the avatar it
		// uploads on submit.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		click(R.id.change_ava_submit);
		waitForToast(a.getString(R.string.change_avatar_done), 10000);	// uploaded to the file host
		assertTrue(StandIn.askedOverTls("/avatar/upload_new.php"));
		ImageView avatar = (ImageView) view(R.id.profile_top_avatar_iv);
		waitUntil("the new avatar", 10000, () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 256);	// 400x300 cropped and scaled
		StandIn.push("alice@example.com", new Msg(2084, new String[] {"novip"}));	// the server's VIP gate on GIF avatars
		waitForToast(a.getString(R.string.gif_ava_vip_only), 10000);
	}

	@Test
	public void settings() throws Exception {	// J61
		MainActivity a = launch();
		signIn("alice@example.com", "alice123");
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123");
				PeerClient carol = new PeerClient("carol@example.com", "carol123")) {
			// Bob opens a room with match settings in JSON and waits for the 4129 reply; Carol's
			// room differs only by having no starting colour.
			bob.send(4128, "Bobs room", "{\"matchType\":2,\"matchTime\":30,\"matchStartingColor\":12}", "");
			bob.await(4129);
			carol.send(4128, "Carols room", "{\"matchType\":2,\"matchTime\":30}", "");
			carol.await(4129);
			pollLobby("Carols room");
			// Joining Bob's room fills it, so it is a full room once the lobby is shown again.
			clickRow(R.id.groomlist, "Bobs room");
			waitForStage(ViewStage.STAGE_GAME);
			menu(18);	// in a game
			assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			// After menu item 9 the lobby list is polled again, where Bob's full room must be
			// missing.
			menu(9);
			pollLobby("Carols room");
			assertTrue(rowAt(R.id.groomlist, "Bobs room") < 0);	// full rooms hidden at first
			click(R.id.tab_profile);
			click(R.id.top_button_profile_settings);
			// The settings screen is built from the intent the app started, so it receives the
			// same extras.
			var settings = Robolectric.buildActivity(Preferences.class, shadowOf(a).getNextStartedActivity()).setup();
			Preferences screen = settings.get();
			((CheckBoxPreference) screen.findPreference("enable_sound")).setChecked(true);
			((ListPreference) screen.findPreference("show_game_indicator")).setValue("0");
			((ListPreference) screen.findPreference("show_full_game_room")).setValueIndex(1);
			assertEquals("Show", ((ListPreference) screen.findPreference("show_full_game_room")).getEntry());
			((CheckBoxPreference) screen.findPreference("allow_animation_avatar")).setChecked(true);
			settings.pause().stop().destroy();	// leaving the screen applies the values
			// Sound and the indicator value are read back from BaseConfig, where leaving the
			// settings screen stored them.
			assertTrue(BaseConfig.GAME_SOUND && BaseConfig.SHOW_INDICATOR == 0);
			click(R.id.tab_lobby);
			// With full rooms now shown, Bob's full room appears in the lobby.
			pollLobby("Bobs room");
		}
		launch();	// animated avatars are read at start
		// The new launch reads the animated-avatar setting, so the animated view shows in place of
		// the still image view.
		assertTrue(view(R.id.profile_top_avatar).getVisibility() == View.VISIBLE && view(R.id.profile_top_avatar_iv).getVisibility() != View.VISIBLE);
	}

	@Test
	public void searchPlayerMenuAndModeration() throws Exception {	// J48, J52, J53, J62-J66
		MainActivity a = launch();
		signIn("alice@example.com", "alice123");
		// The first three ids are mute buttons and the next three suspend buttons, which is what
		// the loops over indices 0 to 2 and 3 to 5 rely on; the last four are single actions.
		int[] staff = {R.id.player_mute, R.id.player_mute_24, R.id.player_mute_perm, R.id.player_suspend, R.id.player_suspend_24,
				R.id.player_suspend_perm, R.id.player_flag_avatar, R.id.player_unflag_avatar, R.id.player_pop, R.id.player_coin};
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123");
				PeerClient carol = new PeerClient("carol@example.com", "carol123")) {
			carol.send(4128, "Carols room", "{\"matchType\":2,\"matchTime\":30}", "");
			carol.await(4129);
			pollLobby("Carols room");
			longPressRow(R.id.groomlist, "Carols room");
			assertNull(view(R.id.confirm_yes));	// a plain user: no flagging, no staff buttons
			click(R.id.tab_more);	// J52
			click(R.id.searchlist_help_btn);
			assertEquals(a.getString(R.string.search_user_help_title), text(R.id.alert_title));
			click(R.id.alert_close);
			// A 51-character name is refused locally with searchlist_incorrect_format.
			search("x".repeat(51));
			assertTrue(toastShown(a.getString(R.string.searchlist_incorrect_format)));
			// Spaces around the name are ignored, so Bob is found.
			search(" bob ");
			waitForRow(R.id.searchlist, "Bob");
			search("Carol");
			// A second search right after the first is refused as too fast, so no Carol row
			// appears.
			assertTrue(toastShown(a.getString(R.string.searchlist_too_fast)) && rowAt(R.id.searchlist, "Carol") < 0);
			clickRow(R.id.searchlist, "Bob");	// J48
			assertEquals("Bob (1002)", text(R.id.player_dispname));
			// A plain user sees none of the staff buttons in the player menu.
			for (int id : staff)
				assertFalse(view(id).isShown());
			click(R.id.player_profile);	// J53
			// The profile dialog loads from the server, so the wait ends once its OK button
			// exists.
			waitUntil("Bob's profile", 10000, () -> view(R.id.profile_ok_button) != null);
			assertEquals("Bob", text(R.id.profile_dialog_top_name));
			assertEquals("(ELO: 1200)", text(R.id.my_profile_value_tv));
			click(R.id.profile_ok_button);
			// Raising Alice's power to 25 is pushed to the app, which then shows Super Admin on
			// the profile.
			StandIn.setPower("alice@example.com", 25);
			click(R.id.tab_profile);
			waitUntil("power pushed", 10000, () -> text(R.id.profile_top_power).contains("Super Admin"));
			click(R.id.tab_lobby);
			assertTrue(longPressRow(R.id.groomlist, "Carols room"));	// J66: consumed, so no join follows
			click(R.id.confirm_yes);
			// Confirming the long press on Carol's room sends Carol a 4098 whose field 2 is
			// "watcher_kickout".
			assertEquals("watcher_kickout", carol.field(4098, 2));
			click(R.id.tab_more);
			for (int i = 0; i < 3; i++)	// J62: 30 min, 24 h, for good
				moderate(staff[i], a.getString(R.string.mute_done));
			// Once muted, Bob's chat 2816 to Alice is answered with 4522 "You are muted.".
			bob.send(2816, "hello", "1001");
			assertEquals("You are muted.", bob.field(4522, 0));
			moderate(R.id.player_flag_avatar, a.getString(R.string.flag_avatar_done));	// J64
			// Bob sees the avatar flag as field 2 of a 2063 message: "flagged" after flagging, "2"
			// after the flag is lifted.
			assertEquals("flagged", bob.field(2063, 2));
			moderate(R.id.player_unflag_avatar, a.getString(R.string.flag_avatar_undone));
			assertEquals("2", bob.field(2063, 2));
			moderate(R.id.player_pop, null);	// J65
			// The pop and coin actions show no toast; Bob receives 4547 with "50" and then 4455
			// with "200" in field 2.
			assertEquals("50", bob.field(4547, 0));
			moderate(R.id.player_coin, null);
			assertEquals("200", bob.field(4455, 2));
			for (int i = 3; i < 6; i++)	// J63: 60 min, 24 h, for good
				moderate(staff[i], a.getString(R.string.ban_done));
			// After the suspensions Bob must receive a 768 message within 10 s.
			bob.await(768);
		}
	}

	/** Opens Bob's player menu, taps a staff button, confirms and waits for the toast, if any. */
	private static void moderate(int button, String toast) {
		// Clearing shown toasts means the wait below can only match a toast from this action,
		// since the same done toast repeats across the three mutes and the three suspensions.
		shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().clear();
		clickRow(R.id.searchlist, "Bob");
		click(button);
		click(R.id.confirm_yes);
		if (toast != null)
			waitForToast(toast, 10000);
	}

	private static void search(String name) {
		type(R.id.searchlist_input_et, name);
		click(R.id.searchlist_submit_btn);
	}

	/** Long-presses the row; true if the press was consumed. */
	private static boolean longPressRow(int list, String text) {
		// The list's long-click listener is called directly with a freshly built row view, passing
		// the position as both position and id; idle then runs what the listener posted.
		ListView lv = (ListView) view(list);
		int i = rowAt(list, text);
		boolean consumed = lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, i);
		idle();
		return consumed;
	}

	/** Lets the lobby's 10 s poll run until the room shows. */
	private static void pollLobby(String room) {
		// Advancing the paused main looper's clock by 10 s lets the lobby's periodic poll fire
		// before the row is waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitForRow(R.id.groomlist, room);
	}

	private static void waitForAlert(String content) {
		// The alert view is absent until the dialog opens, so the null check keeps text() from
		// being called too early.
		waitUntil("alert " + content, 10000, () -> view(R.id.alert_content) != null && text(R.id.alert_content).equals(content));
		click(R.id.alert_close);
	}

	/** The position of the row of a list that shows this text, as the list's adapter builds it; -1 if none. */
	private static int rowAt(int list, String text) {
		// Each position is built anew with getView and matched by substring, so the first row
		// whose text contains the string wins.
		ListView lv = (ListView) view(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			if (r != null && rowText(r).contains(text))
				return i;
		}
		return -1;
	}

	private static View row(int list, String text) {
		int i = rowAt(list, text);
		return i < 0 ? null : ((ListView) view(list)).getAdapter().getView(i, null, (ListView) view(list));
	}

	private static void waitForRow(int list, String text) {
		// Rows come from server replies, so this polls rowAt for up to 10 s while AppHarness runs
		// the main looper.
		waitUntil("row " + text, 10000, () -> rowAt(list, text) >= 0);
	}

	/** Taps the row: its own listener, else the list's item listener. */
	private static void clickRow(int list, String text) {
		// performClick returns true only when the row has its own click listener; otherwise the
		// list's item click is sent with the row's position and id 0, and idle runs what it
		// posted.
		View r = row(list, text);
		if (!r.performClick())
			((ListView) view(list)).performItemClick(r, rowAt(list, text), 0);
		idle();
	}
}
