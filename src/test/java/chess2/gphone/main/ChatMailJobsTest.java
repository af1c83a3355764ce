/*
 * Drives the app through AppHarness against the StandIn server, using PeerClient connections as
 * the other users. It covers chat rooms with their polling and send throttle, emoticons and the
 * VIP check, private chat, and mail. Each test signs in from a fresh launch. The helpers at the
 * end find rows in a ListView by their visible texts and tap them the way the list would.
 */
package chess2.gphone.main;

import static android.os.Looper.getMainLooper;
import static chess2.gphone.main.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.MyProfileValueData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.EmoHelpDialog;
import baseapp.gphone.main.util.EmoDepot;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatMailJobsTest {
	/**
	 * Set by each test from launch(), which also quits the app from the previous test.
	 */
	private MainActivity activity;

	/** J34-J37: the polled room list, full and password rooms, chatting with its throttle, leaving. */
	@Test
	public void chatRoom() throws Exception {
		activity = launch();
		signIn("alice@example.com", "alice123");
		// Outside a room, item 19 only brings up an alert with chat_room_not_in. It has to be
		// closed before the tabs can be clicked.
		menu(19);
		assertEquals(activity.getString(R.string.chat_room_not_in), text(R.id.alert_content));
		click(R.id.alert_close);
		click(R.id.tab_chat);
		ListView rooms = (ListView) view(R.id.chatroomlist);
		// The server offers three rooms. The count is waited for because the list fills from a
		// reply, not at once.
		waitUntil("room list", 10000, () -> rooms.getAdapter().getCount() == 3);
		assertTrue(roomText(rooms, "Main Hall").contains("[0/50]"));
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			// The peer's 4135 must get its 4136 reply before the next poll can see him. Idling the
			// looper for 10 s fires the list's timed poll, and the count then reads [1/50].
			bob.send(4135, "1", "");
			bob.await(4136);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
			waitUntil("polled count", 10000, () -> roomText(rooms, "Main Hall").contains("[1/50]"));

			// A full room refuses at once with a toast and no stage change. Main Hall then opens
			// the room screen and shows a join toast with its name.
			tap(rooms, find(rooms, "Small Talk"));
			assertTrue(toastShown(activity.getString(R.string.chat_room_full)));
			tap(rooms, find(rooms, "Main Hall"));
			waitForStage(ViewStage.STAGE_CHAT_ROOM);
			waitForToast(activity.getString(R.string.chat_room_join_done) + ": Main Hall", 5000);

			// The peer receives the text trimmed and with its tags removed: " hello <b>all</b> "
			// arrives as "hello all".
			type(R.id.chatroom_chatinput, " hello <b>all</b> ");
			click(R.id.chatroom_sendbutton);
			assertEquals("hello all", bob.field(2561, 1));
			type(R.id.chatroom_chatinput, "again");
			click(R.id.chatroom_sendbutton);
			// A second line sent straight after the first is refused, with "[x]" in the message
			// replaced by 5.
			assertTrue(toastShown(activity.getString(R.string.cannot_send_chat_in_sec).replace("[x]", "5")));
			bob.send(2560, "hi Alice");
			ListView lines = (ListView) view(R.id.chatroom_chatlist);
			// New lines are added at row 0, so the newest line is always read there.
			waitUntil("Bob's line", 10000, () -> text(row(lines, 0), R.id.chat_content).contains("hi Alice"));
			assertEquals("hi Alice", text(row(lines, 0), R.id.chat_content));
			// Once the sender's power is set to officer, his line is bold and dark red. The
			// emoticon code becomes one U+FFFC character, which carries the image span.
			StandIn.setPower("bob@example.com", UserPower.POWER_OFFICER);
			bob.send(2560, "staff {e1.png}");
			waitUntil("staff line", 10000, () -> text(row(lines, 0), R.id.chat_content).startsWith("staff"));
			Spanned staff = (Spanned) ((TextView) row(lines, 0).findViewById(R.id.chat_content)).getText();
			assertEquals("staff \uFFFC", staff.toString());
			assertEquals(Typeface.BOLD, staff.getSpans(0, staff.length(), StyleSpan.class)[0].getStyle());
			assertEquals(0xFF990000, staff.getSpans(0, staff.length(), ForegroundColorSpan.class)[0].getForegroundColor());
			// a web emoticon shows a stand-in picture until its download ends, then the line is drawn again
			bob.send(2560, "{s1.png}");
			waitUntil("downloaded emoticon", 10000, () -> {
				Spanned line = (Spanned) ((TextView) row(lines, 0).findViewById(R.id.chat_content)).getText();
				ImageSpan[] image = line.getSpans(0, line.length(), ImageSpan.class);
				return image.length == 1 && image[0].getSource().equals("s1.png")
						&& ((BitmapDrawable) image[0].getDrawable()).getBitmap() != EmoDepot.getInstance().getEmoAsync("defaultemo");
			});

			// Type 2340 messages are counted before going back. Three later 10 s ticks, plus the
			// poll made at once, must raise the count by exactly four.
			int polls = StandIn.received("alice@example.com", 2340);
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			idle();
			// shown again within 10 s, the list polls at once and then once every 10 s
			for (int i = 0; i < 3; i++) {
				shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
				waitUntil("room list", 10000, () -> rooms.getAdapter().getCount() == 3);
			}
			assertReceived("alice@example.com", 2340, polls + 4);
			tap(rooms, find(rooms, "Club"));
			// For the password room, a confirm appears before the password dialog. The first,
			// wrong try is refused with the server's text, and the second enters the room, whose
			// name then shows in the title.
			click(R.id.confirm_yes);
			type(R.id.chatroom_joinpassword, "wrong");
			click(R.id.chatroom_joinbutton);
			waitForToast("Wrong password.", 5000);
			tap(rooms, find(rooms, "Club"));
			click(R.id.confirm_yes);
			type(R.id.chatroom_joinpassword, "club");
			click(R.id.chatroom_joinbutton);
			waitForToast(activity.getString(R.string.chat_room_join_done) + ": Club", 5000);
			assertEquals(activity.getString(R.string.chat_room) + ": Club", text(R.id.chatroom_title));

			// Exiting returns to the room list once the leave toast has shown.
			click(R.id.chatroom_exitbutton);
			waitForToast(activity.getString(R.string.chat_room_left), 5000);
			waitForStage(ViewStage.STAGE_CHAT_ROOM_LIST);
		}
	}

	/** J38: the picker fills the input, VIP codes need power 5, sent codes show as images. */
	@Test
	public void emoticons() throws Exception {
		activity = launch();
		signIn("alice@example.com", "alice123");
		joinMainHall();
		click(R.id.chatroom_chatemo);
		// Picking from the picker writes the code into the input and closes the picker.
		pick("e1.png");
		assertEquals("{e1.png}", text(R.id.chatroom_chatinput));
		assertFalse(EmoHelpDialog.getInstance().mDialog.isShowing());
		click(R.id.chatroom_chatemo);
		// The third tab holds VIP emoticons. At the default power the pick is refused with a
		// toast, and the input keeps "{e1.png}".
		click(R.id.emo_help_tab_3);
		pick("v1.png");
		assertTrue(toastShown(activity.getString(R.string.emo_vip_only)));
		assertEquals("{e1.png}", text(R.id.chatroom_chatinput));

		((EditText) view(R.id.chatroom_chatinput)).append(" {v1.png}");
		click(R.id.chatroom_sendbutton);
		ListView lines = (ListView) view(R.id.chatroom_chatlist);
		waitUntil("own line", 10000, () -> text(row(lines, 0), R.id.chat_content).contains("{v1.png}"));
		assertEquals("\uFFFC {v1.png}", text(row(lines, 0), R.id.chat_content));
		Spanned content = (Spanned) ((TextView) row(lines, 0).findViewById(R.id.chat_content)).getText();
		ImageSpan[] images = content.getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals("e1.png", images[0].getSource());

		StandIn.setPower("alice@example.com", 5);
		// The picker reads the power from the profile, so the wait lasts until the server's change
		// has reached it. Then the VIP pick fills the input.
		waitUntil("power 5", 10000, () -> Manager.getInstance().getMyProfileValues().getField(MyProfileValueData.POWER).equals("5"));
		pick("v1.png");
		assertEquals("{v1.png}", text(R.id.chatroom_chatinput));
	}

	/** J39: private chat from the player and friend dialogs, and an incoming whisper. */
	@Test
	public void privateChat() throws Exception {
		activity = launch();
		signIn("alice@example.com", "alice123");
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123");
				PeerClient carol = new PeerClient("carol@example.com", "carol123")) {
			joinMainHall();
			bob.send(4135, "1", "");
			bob.await(4136);
			type(R.id.chatroom_chatinput, "hi");
			click(R.id.chatroom_sendbutton);
			// Waiting for the peer's copy of the own line makes sure it is in the list before the
			// peer answers.
			bob.await(2561);
			bob.send(2560, "hello");
			ListView lines = (ListView) view(R.id.chatroom_chatlist);
			waitUntil("Bob's line", 10000, () -> text(row(lines, 0), R.id.chat_content).equals("hello"));
			// Tapping one's own line opens the player dialog, but private chat to oneself is
			// refused with chat_not_self.
			row(lines, find(lines, "Alice")).performClick();
			click(R.id.player_private_chat);
			assertTrue(toastShown(activity.getString(R.string.chat_not_self)));
			click(R.id.player_cancel);
			row(lines, find(lines, "Bob")).performClick();
			click(R.id.player_private_chat);
			waitForStage(ViewStage.STAGE_PRIVATE_CHAT_CONTENT);
			type(R.id.privatechatinput, "psst");
			click(R.id.privatechatsendbutton);
			// The whisper reaches the peer as field 1 of a 2817 message.
			assertEquals("psst", bob.field(2817, 1));

			// Opening private chat from the friends list shows the same conversation, whose row 0
			// is the line sent above.
			click(R.id.tab_friends);
			ListView friends = (ListView) view(R.id.friendlist);
			row(friends, find(friends, "Bob")).performClick();
			click(R.id.friend_private_chat);
			waitForStage(ViewStage.STAGE_PRIVATE_CHAT_CONTENT);
			waitUntil("own whisper", 10000, () -> text(row((ListView) view(R.id.privatechatcontentlist), 0), R.id.chat_content).equals("psst"));

			// The incoming whisper makes a second entry in the list opened by item 2, with the
			// newest first. Its "<3" stays literal, and its emoticon code becomes U+FFFC.
			carol.send(2816, "hi Alice <3 {e1.png}", "1001");
			menu(2);
			ListView pms = (ListView) view(R.id.privatechatlist);
			waitUntil("Carol's whisper", 10000, () -> pms.getAdapter().getCount() == 2 && rowText(row(pms, 0)).contains("Carol"));
			assertTrue(rowText(row(pms, 0)).contains("hi Alice"));
			tap(pms, 0);
			waitForStage(ViewStage.STAGE_PRIVATE_CHAT_CONTENT);
			ListView content = (ListView) view(R.id.privatechatcontentlist);
			assertEquals(1, content.getAdapter().getCount());
			assertEquals("hi Alice <3 \uFFFC", text(row(content, 0), R.id.chat_content));
		}
	}

	/** J40-J45: heads at sign-in and on show, reading, replying, sending, deleting one and all. */
	@Test
	public void mail() throws Exception {
		activity = launch();
		signIn("alice@example.com", "alice123");
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			// Item 3 opens the mail list, which holds one mail before any fetch. mail_show fetches
			// the heads again, and noProgress waits for the progress dialog to close.
			menu(3);
			ListView mails = (ListView) view(R.id.mail_list);
			assertEquals(1, mails.getAdapter().getCount());
			click(R.id.mail_show);
			waitUntil("heads", 10000, ChatMailJobsTest::noProgress);
			assertEquals(1, mails.getAdapter().getCount());
			// Tapping a row opens it and loads its body. Replying to the system mail is refused,
			// and tapping again closes the row.
			tap(mails, 0);
			waitUntil("body", 10000, () -> text(row(mails, 0), R.id.mail_content).equals("Welcome to Chess, Alice!"));
			row(mails, 0).findViewById(R.id.mail_reply).performClick();
			assertTrue(toastShown(activity.getString(R.string.cannot_mail_to_system)));
			tap(mails, 0);

			// The peer's mail arrives at row 0 with a toast. Its reply screen prefills the title
			// as re + ": " + the original title.
			bob.send(4445, "1001", "Hi", "How are you?");
			waitForToast(activity.getString(R.string.mail_received), 10000);
			assertEquals("Hi", text(row(mails, 0), R.id.mail_title));
			tap(mails, 0);
			waitUntil("body", 10000, () -> text(row(mails, 0), R.id.mail_content).equals("How are you?"));
			row(mails, 0).findViewById(R.id.mail_reply).performClick();
			waitForStage(ViewStage.STAGE_NEW_MAIL);
			assertEquals(activity.getString(R.string.re) + ": Hi", text(R.id.newmail_title));
			// An empty title needs confirming, and "no" returns to editing. The sent title reaches
			// the peer as field 5 of 4450.
			type(R.id.newmail_title, "");
			click(R.id.newmail_send);
			assertEquals(activity.getString(R.string.send_mail_no_title), text(R.id.confirm_content));
			click(R.id.confirm_no);
			type(R.id.newmail_title, "Fine");
			type(R.id.newmail_content, "Thanks.");
			click(R.id.newmail_send);
			waitForToast(activity.getString(R.string.mail_done), 10000);
			waitForStage(ViewStage.STAGE_MAIL_LIST);
			assertEquals("Fine", bob.field(4450, 5));

			// After sending, the list shows row 0 opened, so its delete button can be reached.
			assertTrue(row(mails, 0).findViewById(R.id.mail_detail).isShown());
			row(mails, 0).findViewById(R.id.mail_delete).performClick();
			click(R.id.confirm_yes);
			waitForToast(activity.getString(R.string.mail_removed), 10000);
			assertEquals(1, mails.getAdapter().getCount());
			assertEquals("Welcome", text(row(mails, 0), R.id.mail_title));
			// remove_all empties the list at once after the confirm. A fresh fetch of the heads
			// then also finds none.
			click(R.id.mail_remove_all);
			click(R.id.confirm_yes);
			assertEquals(0, mails.getAdapter().getCount());
			assertTrue(view(R.id.mail_list_empty).isShown());
			click(R.id.mail_show);
			waitUntil("heads", 10000, ChatMailJobsTest::noProgress);
			assertEquals(0, mails.getAdapter().getCount());
		}
	}

	private static void joinMainHall() {
		click(R.id.tab_chat);
		ListView rooms = (ListView) view(R.id.chatroomlist);
		waitUntil("room list", 10000, () -> rooms.getAdapter().getCount() == 3);
		tap(rooms, find(rooms, "Main Hall"));
		waitForStage(ViewStage.STAGE_CHAT_ROOM);
	}

	/** Taps an emoticon the way the picker's page does: it calls its bridge with the image's URL. */
	private static void pick(String file) throws Exception {
		// The WebView's "AppBridge" interface is called just as the picker's page would call it.
		// setAccessible lets invoke work even when the bridge's class is not public.
		Object bridge = shadowOf((WebView) view(R.id.emo_webview)).getJavascriptInterface("AppBridge");
		Method onClick = bridge.getClass().getMethod("onClick", String.class);
		onClick.setAccessible(true);
		onClick.invoke(bridge, "file:///android_asset/emo/" + file);
		idle();
	}

	/**
	 * True when no ProgressDialog is showing, and also when none has been shown.
	 */
	private static boolean noProgress() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return false;
		return true;
	}

	/** The row on screen at this position, else a fresh one from the list's adapter. */
	private static View row(ListView list, int position) {
		// Child index is position minus the first visible position. A row that is off screen comes
		// from the adapter as a fresh, unattached view.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		// The row's position also serves as its id.
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** The position of the first row whose texts hold s. */
	private static int find(ListView list, String s) {
		// Scans every adapter position, not only rows on screen, and fails the test when no row
		// holds s.
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (rowText(row(list, i)).contains(s))
				return i;
		throw new AssertionError("no row with " + s);
	}

	private static String roomText(ListView list, String name) {
		return rowText(row(list, find(list, name)));
	}
}
