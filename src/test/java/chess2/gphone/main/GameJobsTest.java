package chess2.gphone.main;

import static chess2.gphone.main.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.view.game.GameRoomListView;

import com.renteno.android.app.chess.game.lib.ChessGameViewMode;
import com.renteno.android.app.chess.game.ui.ChessBoardView;
import com.renteno.android.app.chess.game.ui.ChessBoardViewController;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	static final String ROOM = "{\"matchType\":3,\"matchTime\":41,\"matchMoveTime\":25,\"matchStartingColor\":%c,\"minElo\":0,\"maxElo\":3000}";
	static final ChessBoardViewController.ChessGameTouchMode WAIT_PICK = ChessBoardViewController.ChessGameTouchMode.WaitForPickFigure;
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
			bob.send(4128, "Bobs", ROOM.replace("%c", "11"), "pw");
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

	/**
	 * J21-J23, J26, J29, J30 and a rotation: Alice plays black (board turned) against Bob to a fool's mate,
	 * saves the PGN, takes the rematch as white, promotes a pawn, resigns and leaves.
	 */
	@Test
	public void matchToCheckmate() throws Exception {
		app = launch();
		signIn("alice@example.com", "alice123");
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			bob.send(4128, "Mate", ROOM.replace("%c", "11"), "");
			bob.await(4129);
			poll(1);
			tap(row("Mate"));
			waitForToast(app.getString(R.string.oppo_turn), 10000);
			assertEquals(ViewStage.STAGE_GAME, Manager.getInstance().viewStage);
			assertEquals("Playing", text(R.id.chess_game_title));
			assertTrue(board().isReversedView());
			String clock = clock(R.id.chess_white_player_view);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertFalse(clock.equals(clock(R.id.chess_white_player_view)));
			assertFalse(view(R.id.match_action_draw_btn).isEnabled());

			bobMoves(bob, "f2f3");
			waitForToast(app.getString(R.string.your_turn), 10000);
			touch("g2");
			assertEquals(WAIT_PICK, board().getChessGameTouchMode());
			touch("e7");
			touch("e5");
			assertEquals("e7e5", bob.field(8196, 0));
			StartupTest.rotate(app, "land", Configuration.ORIENTATION_LANDSCAPE);
			assertEquals(12, piece("e5"));
			assertTrue(view(R.id.chess_black_player_view).isShown());
			bobMoves(bob, "g2g4");
			click(R.id.match_control_prev_move_btn);
			assertEquals(0, piece("g4"));
			touch("d8");
			assertEquals(WAIT_PICK, board().getChessGameTouchMode());
			click(R.id.match_control_last_move_btn);
			click(R.id.match_control_swap_color_btn);
			assertFalse(board().isReversedView());
			CustomConfig.SAVE_PGN = true;
			touch("d8");
			touch("h4");
			assertEquals("d8h4", bob.field(8196, 0));
			assertTrue(bob.field(4103, 0).contains("Checkmate_BlackWin"));
			waitUntil("result", 10000, () -> view(R.id.result_title) != null);
			CustomConfig.SAVE_PGN = false;
			assertEquals(app.getString(R.string.title_black_wins), text(R.id.result_title));
			waitForToast("Match History PGN saved at ", 5000);
			File[] pgn = new File(Environment.getExternalStorageDirectory(), "Renteno/" + app.getString(R.string.app_name)).listFiles();
			assertTrue(new String(Files.readAllBytes(pgn[0].toPath())).contains("2. g4 Qh4# 0-1"));
			click(R.id.match_control_first_move_btn);
			assertEquals(6, piece("g2"));

			click(R.id.result_new_game);
			waitForToast(app.getString(R.string.game_room_stay), 5000);
			StartupTest.rotate(app, "port", Configuration.ORIENTATION_PORTRAIT);
			bob.send(4144);
			waitUntil("my turn", 10000, () -> board().getChessGameViewMode() == ChessGameViewMode.Game);
			assertFalse(board().isReversedView());
			String[] bobs = {"g7g5", "h7h6", "a7a6", "a6a5"};
			String[] alices = {"h2h4", "h4g5", "g5h6", "h6h7"};
			for (int i = 0; i < 4; i++) {
				touch(alices[i].substring(0, 2));
				touch(alices[i].substring(2));
				assertEquals(alices[i], bob.field(8196, 0));
				bobMoves(bob, bobs[i]);
			}
			touch("h7");
			touch("g8");
			click(R.id.dlg_chess_promotion_cancel_btn);
			assertEquals(6, piece("h7"));
			touch("h7");
			touch("g8");
			click(R.id.dlg_chess_promotion_queen_btn);
			assertEquals("h7g8q", bob.field(8196, 0));
			assertEquals(2, piece("g8"));

			bobMoves(bob, "a5a4");
			click(R.id.match_action_resign_btn);
			click(R.id.dlg_alert_ok_btn);
			assertTrue(bob.field(4103, 0).contains("Resign_BlackWin"));
			waitUntil("result", 10000, () -> view(R.id.result_leave) != null);
			click(R.id.result_leave);
			waitForToast(app.getString(R.string.game_room_left), 10000);
			waitForStage(ViewStage.STAGE_GAME_LOBBY);
		}
	}

	/** Bob moves; waits until Alice's board shows it. */
	private void bobMoves(PeerClient bob, String move) throws Exception {
		bob.send(8194, move, "{\"move\":\"" + move + "\",\"uid\":\"1002\",\"moveTime\":1000}");
		waitUntil(move, 10000, () -> piece(move.substring(2, 4)) != 0 && piece(move.substring(0, 2)) == 0);
	}

	/** Touches a square of the board view where the user sees it (the board may be turned). */
	private void touch(String square) {
		ChessBoardView view = (ChessBoardView) app.findViewById(R.id.chess_game_view);
		int file = square.charAt(0) - 'a', rank = square.charAt(1) - '1';
		boolean turned = board().isReversedView();
		float x = ((turned ? 7 - file : file) + 0.5f) * view.getFigureWidth();
		float y = ((turned ? rank : 7 - rank) + 0.5f) * view.getFigureHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	private ChessBoardView.IChessBoardViewController board() {
		return ReflectionHelpers.getField(app.findViewById(R.id.chess_game_view), "controller");
	}

	private int piece(String square) {
		return board().getCurrentBoard().getField((square.charAt(1) - '1') * 8 + square.charAt(0) - 'a');
	}

	private String clock(int panel) {
		return ((TextView) app.findViewById(panel).findViewById(R.id.match_grid_item_footnote1_text)).getText().toString();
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
