package chess2.gphone.main;

import static chess2.gphone.main.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.view.game.GameRoomListView;

import com.renteno.android.app.chess.game.ui.ChessBoardView;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	private MainActivity app;

	/** J16-J19, J31: browse, create through the dialog, return to my room, join with a password, leave. */
	@Test
	public void gameRooms() throws Exception {
		app = launch();
		signIn("alice@example.com", "alice123");
		click(R.id.bar_room);
		assertEquals(app.getString(R.string.game_room_not_in), text(R.id.alert_content));
		click(R.id.alert_close);

		click(R.id.groomemptycreate);
		((Spinner) view(R.id.play_match_type_spinner)).setSelection(3);
		idle();
		type(R.id.create_match_name, "x!");
		click(R.id.create_match_btn);
		waitForToast(app.getString(R.string.game_room_invalid_name), 5000);
		type(R.id.create_match_name, "Mine");
		type(R.id.play_match_max_elo, "3200");
		click(R.id.create_match_btn);
		waitForToast(String.format(app.getString(R.string.dialog_content_max_elo_must_smaller_than), 3000), 5000);
		type(R.id.play_match_max_elo, "2000");
		click(R.id.create_match_btn);
		waitForToast(app.getString(R.string.game_room_created), 10000);

		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			bob.send(4128, "Bobs", "{\"matchType\":3,\"matchTime\":41,\"matchMoveTime\":25,\"matchStartingColor\":11,\"minElo\":0,\"maxElo\":3000}", "pw");
			bob.await(4129);
			poll(2);
			View row = row("Bobs");
			assertEquals(View.VISIBLE, row.findViewById(R.id.groomjoinroom).getVisibility());
			click(R.id.bar_room);
			assertEquals(ViewStage.STAGE_GAME, Manager.getInstance().viewStage);
			app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitForStage(ViewStage.STAGE_GAME_LOBBY);

			tap(row("Bobs"));
			assertEquals(app.getString(R.string.leave_room_join_new), text(R.id.confirm_content));
			click(R.id.confirm_yes);
			type(R.id.djoinpassword, "nope");
			click(R.id.djoinbutton);
			waitForToast("Wrong password.", 10000);
			tap(row("Bobs"));
			click(R.id.confirm_yes);
			type(R.id.djoinpassword, "pw");
			click(R.id.djoinbutton);
			waitForToast(app.getString(R.string.game_room_join_done), 10000);
			waitForStage(ViewStage.STAGE_GAME);
			bob.await(4096);

			click(R.id.chess_exit_button);
			assertEquals(app.getString(R.string.leave_room_confirm), text(R.id.dlg_alert_text));
			click(R.id.dlg_alert_ok_btn);
			waitForToast(app.getString(R.string.game_room_quit), 10000);
			waitForStage(ViewStage.STAGE_GAME_LOBBY);
			assertEquals(null, Manager.getInstance().gameRoom);
			assertTrue(bob.field(4103, 0).contains("Resign_WhiteWin"));
		}
	}

	private View row(String name) {
		ListView list = rows();
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.groomname)).getText().toString().equals(name))
				return list.getChildAt(i);
		throw new AssertionError("no room " + name);
	}

	private void tap(View row) {
		ListView list = rows();
		int i = list.indexOfChild(row);
		list.performItemClick(row, i, i);
		idle();
	}

	private ListView rows() {
		return (ListView) view(R.id.groomlist);
	}

	/** Fires the lobby's 10 s poll and waits for n rooms. */
	private void poll(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitUntil(n + " rooms", 10000, () -> GameRoomListView.getInstance().gameRoomListAdapter_.getCount() == n);
	}

	private static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}
