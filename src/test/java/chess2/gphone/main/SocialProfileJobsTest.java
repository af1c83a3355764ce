package chess2.gphone.main;

import static chess2.gphone.main.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Issue 8: friends, blacklist, players, profile, settings and moderation (J46-J66). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialProfileJobsTest {

	@Test
	public void friendsAndBlacklist() throws Exception {
		MainActivity a = launch();
		signIn("alice@example.com", "alice123");
		click(R.id.tab_friends);
		waitForRow(R.id.friendlist, "Bob");	// J46: pushed at sign-in, Bob offline
		assertEquals(a.getString(R.string.online) + ": 0 | " + a.getString(R.string.total) + ": 1", text(R.id.friendlist_title));
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			clickRow(R.id.friendlist, a.getString(R.string.load_more));
			waitUntil("Bob online", 10000, () -> row(R.id.friendlist, "Bob") != null
					&& text(R.id.friendlist_title).startsWith(a.getString(R.string.online) + ": 1"));
			clickRow(R.id.friendlist, "Bob");	// J49
			click(R.id.friend_remove_friend);
			click(R.id.confirm_yes);
			waitForToast(a.getString(R.string.friend_remove_done), 10000);
			assertTrue(view(R.id.friend_list_empty).isShown());
			bob.send(4445, "1001", "Hello", "Friends again?");	// J47 from a mail
			click(R.id.tab_chat);
			click(R.id.top_button_mail);
			waitForRow(R.id.mail_list, "Hello");
			row(R.id.mail_list, "Hello").findViewById(R.id.mail_add_friend).performClick();
			waitForToast(a.getString(R.string.friend_add_done), 10000);
		}
		click(R.id.tab_more);
		type(R.id.searchlist_input_et, "a");
		click(R.id.searchlist_submit_btn);
		waitForRow(R.id.searchlist, "Dave");
		clickRow(R.id.searchlist, "Alice");	// J47, J50: yourself
		click(R.id.player_add_friend);
		click(R.id.player_blacklist);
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
		clickRow(R.id.blacklist, a.getString(R.string.load_more));
		clickRow(R.id.blacklist, "Dave");
		click(R.id.black_list_player_unignore);
		waitForToast(a.getString(R.string.blacklist_user_undone), 10000);
		assertTrue(view(R.id.black_list_empty).isShown());
	}

	private static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The position of the row of a list that shows this text, as the list's adapter builds it; -1 if none. */
	private static int rowAt(int list, String text) {
		ListView lv = (ListView) view(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			if (r != null && shownText(r).contains(text))
				return i;
		}
		return -1;
	}

	private static View row(int list, String text) {
		ListView lv = (ListView) view(list);
		int i = rowAt(list, text);
		return i < 0 ? null : lv.getAdapter().getView(i, null, lv);
	}

	private static String shownText(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(shownText(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	private static void waitForRow(int list, String text) {
		waitUntil("row " + text, 10000, () -> row(list, text) != null);
	}

	/** Taps the row: its own listener, else the list's item listener. */
	private static void clickRow(int list, String text) {
		int i = rowAt(list, text);
		if (i < 0)
			fail("no row " + text);
		ListView lv = (ListView) view(list);
		View r = lv.getAdapter().getView(i, null, lv);
		if (!r.performClick())
			lv.performItemClick(r, i, i);
		idle();
	}
}
