/*
 * Plays whole games through the UI against PeerClient connections, with the StandIn server in
 * between. It covers creating and joining rooms, moves, clocks, draws, pokes, results, saving to
 * PGN, watching, and the leaderboard. The play helper alternates between the user's moves, made by
 * touching the board view at screen positions, and the peer's moves, sent as 8194 messages. Each
 * step waits on the board state read through the view's controller. Lobby polls and clocks move
 * forward by advancing the paused main looper's clock.
 */
package chess2.gphone.main;

import static chess2.gphone.main.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.net.Msg;
import baseapp.gphone.main.view.game.GameRoomListView;
import standin.StandIn;

import com.renteno.android.app.chess.game.lib.ChessGameViewMode;
import com.renteno.android.app.chess.game.ui.ChessBoardView;
import com.renteno.android.app.chess.game.ui.ChessBoardViewController.ChessGameTouchMode;

/** Game rooms, whole chess matches against PeerClient opponents, results and the leaderboard (J16-J33). */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/** A rapid 30-minute room; %c is the colour setting (11: the host plays white). */
	static final String ROOM = "{\"matchType\":3,\"matchTime\":41,\"matchMoveTime\":25,\"matchStartingColor\":%c,\"minElo\":0,\"maxElo\":3000}";
	/**
	 * Set from launch() by each test, and set again on the second launch in leaderboard.
	 */
	private MainActivity app;

	/** J16-J19, J31: create through the dialog, browse, return to my room, join with a password, leave. */
	@Test
	public void gameRooms() throws Exception {
		app = launch();
		signIn("alice@example.com", "alice123");
		// Outside a room, the room button only shows an alert with game_room_not_in.
		click(R.id.bar_room);
		assertEquals(app.getString(R.string.game_room_not_in), text(R.id.alert_content));
		click(R.id.alert_close);

		// The four spinners are set to positions 3, 1, 2 and 1, idling after each so that its
		// listener runs before the next is set.
		click(R.id.groomemptycreate);
		int[] spinners = {R.id.play_match_type_spinner, R.id.play_match_time_spinner, R.id.play_match_color_spinner, R.id.play_move_time_spinner};
		for (int i = 0; i < 4; i++) {
			((Spinner) view(spinners[i])).setSelection(new int[] {3, 1, 2, 1}[i]);
			idle();
		}
		// "x!" is refused as a room name. A maximum Elo of 3200 is refused with the limit 3000 in
		// the message, and 2000 is accepted.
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
			// The peer's room "Bobs" has the host as white and the password "pw". After a poll the
			// lobby lists both rooms.
			bob.send(4128, "Bobs", ROOM.replace("%c", "11"), "pw");
			bob.await(4129);
			poll(2);
			// The own room's type reads from its settings and its Elo range, 0 to 2000 as entered
			// above.
			assertEquals("Rapid 30 minutes (0-2000)", text(row("Mine"), R.id.groomtype));
			assertEquals(View.VISIBLE, row("Bobs").findViewById(R.id.groomjoinroom).getVisibility());
			// While in a room, the room button goes back to its game.
			click(R.id.bar_room);
			assertEquals(ViewStage.STAGE_GAME, Manager.getInstance().viewStage);
			// Type 2336 messages are counted before going back. The poll made at once, plus three
			// 10 s polls, must add exactly four.
			int polls = StandIn.received("alice@example.com", 2336);
			app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitForStage(ViewStage.STAGE_GAME_LOBBY);
			// shown again within 10 s, the lobby polls at once and then once every 10 s
			for (int i = 0; i < 3; i++)
				poll(2);
			assertReceived("alice@example.com", 2336, polls + 4);

			// Already in a room, joining another first asks about leaving it. The wrong password
			// gets the server's text, and "pw" joins.
			for (String pw : new String[] {"nope", "pw"}) {
				tap("Bobs");
				assertEquals(app.getString(R.string.leave_room_join_new), text(R.id.confirm_content));
				click(R.id.confirm_yes);
				type(R.id.djoinpassword, pw);
				click(R.id.djoinbutton);
				waitForToast(pw.equals("pw") ? app.getString(R.string.game_room_join_done) : "Wrong password.", 10000);
			}
			waitForStage(ViewStage.STAGE_GAME);
			// told that white left on his turn, the clock ticks on without him
			StandIn.push("alice@example.com", new Msg(4098, new String[] {"1002", "{\"display\":\"Bob\"}", "gamer_leave"}));
			waitForToast("Bob " + app.getString(R.string.has_left_game_room), 5000);
			// Two seconds of looper time let the clock run after the leave message.
			idleFor(2);
			click(R.id.chess_exit_button);
			assertEquals(app.getString(R.string.leave_room_confirm), text(R.id.dlg_alert_text));
			click(R.id.dlg_alert_ok_btn);
			waitForToast(app.getString(R.string.game_room_quit), 10000);
			waitForStage(ViewStage.STAGE_GAME_LOBBY);
			// As black, the user leaves the room, and the peer is told of a resignation that white
			// wins.
			assertTrue(bob.field(4103, 0).contains("Resign_WhiteWin"));
		}
	}

	/**
	 * J21-J23, J26, J29, J30 and a rotation: Alice plays black (board turned) to a fool's mate through the
	 * board view and saves the PGN; in the rematch she plays white, promotes a pawn, resigns and leaves.
	 */
	@Test
	public void matchToCheckmate() throws Exception {
		app = launch();
		signIn("alice@example.com", "alice123");
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			// In the peer's room the host plays white, so the user plays black and the board is
			// turned.
			enter(bob);
			assertEquals("Playing", text(R.id.chess_game_title));
			assertTrue(board().isReversedView());
			// The white clock text changes over two idle seconds, so it is running.
			String clock = clock(R.id.chess_white_player_view);
			idleFor(2);
			assertFalse(clock.equals(clock(R.id.chess_white_player_view)));
			assertFalse(view(R.id.match_action_draw_btn).isEnabled());

			// "- f2f3" skips the user's slot, so only the peer plays f2f3.
			play(bob, "- f2f3");
			waitForToast(app.getString(R.string.your_turn), 10000);
			// Touching the opponent's pawn picks nothing.
			touch("g2");
			assertEquals(ChessGameTouchMode.WaitForPickFigure, board().getChessGameTouchMode());
			play(bob, "e7e5");
			// The pawn just moved to e5 must still be there after the activity is recreated for
			// landscape.
			StartupTest.rotate(app, "land", Configuration.ORIENTATION_LANDSCAPE);
			assertEquals(12, piece("e5"));
			assertTrue(clock(R.id.chess_black_player_view).startsWith("Black: "));
			play(bob, "- g2g4");
			// Stepping back one move shows g4 empty. Touching a black piece while reviewing picks
			// nothing.
			click(R.id.match_control_prev_move_btn);
			assertEquals(0, piece("g4"));
			touch("d8");
			assertEquals(ChessGameTouchMode.WaitForPickFigure, board().getChessGameTouchMode());
			// Going to the last move, then swapping colours, shows the board the right way up.
			// This changes where touch() taps.
			click(R.id.match_control_last_move_btn);
			click(R.id.match_control_swap_color_btn);
			assertFalse(board().isReversedView());
			// d8h4 mates, and the peer receives Checkmate_BlackWin.
			play(bob, "d8h4");
			assertTrue(bob.field(4103, 0).contains("Checkmate_BlackWin"));
			shown(R.id.result_title, 10);
			assertEquals(app.getString(R.string.title_black_wins), text(R.id.result_title));
			// The PGN is the first file in Renteno/<app name> on external storage. The toast names
			// its path, and its moves end "2. g4 Qh4# 0-1".
			File[] pgn = new File(Environment.getExternalStorageDirectory(), "Renteno/" + app.getString(R.string.app_name)).listFiles();
			waitForToast("Match History PGN saved at " + pgn[0].getPath(), 5000);
			assertTrue(new String(Files.readAllBytes(pgn[0].toPath())).contains("2. g4 Qh4# 0-1"));
			// The first position has code 6 on g2. One step later, after f2f3 is replayed, f3 also
			// holds 6.
			click(R.id.match_control_first_move_btn);
			assertEquals(6, piece("g2"));
			click(R.id.match_control_next_move_btn);
			assertEquals(6, piece("f3"));

			// After the peer's 4144 the rematch starts with the user as white, so the board is not
			// turned.
			click(R.id.result_new_game);
			waitForToast(app.getString(R.string.game_room_stay), 5000);
			StartupTest.rotate(app, "port", Configuration.ORIENTATION_PORTRAIT);
			bob.send(4144);
			awaitMyTurn();
			assertFalse(board().isReversedView());
			// The user's h pawn takes its way to h7 while the peer's moves leave g8 open.
			play(bob, "h2h4 g7g5 h4g5 h7h6 g5h6 a7a6 h6h7 a6a5");
			awaitMyTurn();
			// The first try cancels the promotion dialog, so nothing is sent. The second picks a
			// queen, and the peer gets "h7g8q".
			for (int button : new int[] {R.id.dlg_chess_promotion_cancel_btn, R.id.dlg_chess_promotion_queen_btn}) {
				touch("h7");
				touch("g8");
				click(button);
			}
			assertEquals("h7g8q", bob.field(8196, 0));
			// The queen shows as code 2 on g8, the queen's value among Move's promotion types.
			assertEquals(2, piece("g8"));
			play(bob, "- a5a4");
			click(R.id.match_action_resign_btn);
			click(R.id.dlg_alert_ok_btn);
			// Resigning as white sends Resign_BlackWin, and the result screen's leave button
			// returns to the lobby.
			assertTrue(bob.field(4103, 0).contains("Resign_BlackWin"));
			shown(R.id.result_leave, 10);
			click(R.id.result_leave);
			waitForToast(app.getString(R.string.game_room_left), 10000);
			waitForStage(ViewStage.STAGE_GAME_LOBBY);
		}
	}

	/** J24, J25, J27, J28, J32: pokes both ways, draw offers refused and accepted, a poke left to time out. */
	@Test
	public void drawsAndPokes() throws Exception {
		app = launch();
		signIn("alice@example.com", "alice123");
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123")) {
			enter(bob);
			// Tapping white's panel opens the player dialog for the peer, who has id 1002.
			click(R.id.chess_white_player_view);
			assertEquals("Bob (1002)", text(R.id.player_dispname));
			click(R.id.player_cancel);

			// One second in, poke is off. Ten more seconds enable it while the peer is to move.
			// The poke reaches the peer with the user's id 1001 in field 1.
			idleFor(1);
			assertFalse(view(R.id.match_action_poke_btn).isEnabled());
			idleFor(10);
			click(R.id.match_action_poke_btn);
			assertEquals("1001", bob.field(4461, 1));
			bob.send(4462, "1001", "response", "yes");
			waitForToast(app.getString(R.string.poke_has_response), 10000);

			// A draw request reaches the peer as 4422 "request". His "refuse" in a 4421 message
			// shows the refused alert.
			play(bob, "- e2e4");
			click(R.id.match_action_draw_btn);
			assertEquals(app.getString(R.string.request_a_draw_question), text(R.id.dlg_alert_text));
			click(R.id.dlg_alert_ok_btn);
			assertEquals("request", bob.field(4422, 0));
			bob.send(4421, "refuse");
			shown(R.id.alert_content, 10);
			assertEquals(app.getString(R.string.draw_request_refused), text(R.id.alert_content));
			click(R.id.alert_close);
			play(bob, "e7e5 g1f3");

			// An incoming poke answered yes goes back as "yes" in field 1 of 4461.
			bob.send(4462, "", "poke");
			shown(R.id.poke_yes, 10);
			click(R.id.poke_yes);
			assertEquals("yes", bob.field(4461, 1));
			// The first draw request is refused and the second accepted. Each answer is sent as
			// 4422 with "refuse" or "accept".
			for (int answer : new int[] {R.id.confirm_no, R.id.confirm_yes}) {
				bob.send(4421, "request");
				shown(answer, 10);
				assertEquals(app.getString(R.string.accept_draw_request_question), text(R.id.confirm_content));
				click(answer);
				assertEquals(answer == R.id.confirm_yes ? "accept" : "refuse", bob.field(4422, 0));
			}
			assertTrue(bob.field(4103, 0).contains("DrawByUserRequest"));
			shown(R.id.result_title, 10);
			assertEquals(app.getString(R.string.title_draw), text(R.id.result_title));

			click(R.id.result_new_game);
			bob.send(4144);
			awaitMyTurn();
			// A poke left unanswered times out within 30 s. It sends "no", resigns the user, who
			// is white here, as Resign_BlackWin, and quits the room.
			bob.send(4462, "", "poke");
			shown(R.id.poke_yes, 10);
			waitForToast(app.getString(R.string.game_room_quit), 30000);
			assertEquals("no", bob.field(4461, 1));
			assertTrue(bob.field(4103, 0).contains("Resign_BlackWin"));

			// back in Bob's room, a later poke counts down afresh
			int turns = toastCount(app.getString(R.string.oppo_turn));
			poll(1);
			tap("Play");
			bob.send(4144);
			waitUntil("match", 10000, () -> toastCount(app.getString(R.string.oppo_turn)) > turns);
			play(bob, "- e2e4");
			awaitMyTurn();
			bob.send(4462, "", "poke");
			shown(R.id.poke_yes, 10);
			// After a new poke, the no button's label must reach poke_no + "(19)" within 5 s.
			waitUntil("countdown", 5000, () -> text(R.id.poke_no).equals(app.getString(R.string.poke_no) + "(19)"));
			click(R.id.poke_yes);
			assertEquals("yes", bob.field(4461, 1));
		}
	}

	/**
	 * J16, J20, J30: a bullet match with a watcher is a grey row; Alice watches it read-only to a stalemate,
	 * keeps watching the rematch until a clock runs out, then leaves.
	 */
	@Test
	public void watchMatch() throws Exception {
		app = launch();
		signIn("alice@example.com", "alice123");
		try (PeerClient bob = new PeerClient("bob@example.com", "bob123");
				PeerClient carol = new PeerClient("carol@example.com", "carol123");
				PeerClient dave = new PeerClient("dave@example.com", "dave123")) {
			// Replacing "41" changes only matchTime, which becomes 70. Field 1 of the 4129 reply
			// is the room id, which both peers join with 4133.
			bob.send(4128, "Live", ROOM.replace("%c", "11").replace("41", "70"), "");
			String id = bob.field(4129, 1);
			for (PeerClient p : new PeerClient[] {carol, dave}) {
				p.send(4133, id, "");
				p.await(4096);
			}
			poll(1);
			// With two players and a watcher, the row's join button is invisible.
			assertEquals(View.INVISIBLE, row("Live").findViewById(R.id.groomjoinroom).getVisibility());
			tap("Live");
			waitForToast(app.getString(R.string.game_starting_as_watcher), 10000);
			assertEquals("Watching", text(R.id.chess_game_title));
			// As a watcher, the user has poke, draw and resign disabled, and touching a piece
			// picks nothing.
			for (int b : new int[] {R.id.match_action_poke_btn, R.id.match_action_draw_btn, R.id.match_action_resign_btn})
				assertFalse(view(b).isEnabled());
			play(bob, "- e2e3");
			carol.await(8196);
			touch("e7");
			assertEquals(ChessGameTouchMode.WaitForPickFigure, board().getChessGameTouchMode());
			// The moves alternate between carol, who starts, and bob. Each waits for the other
			// side to receive the move before the next is sent, and the last one, c8e6, ends the
			// game in stalemate.
			String[] moves = "a7a5 d1h5 a8a6 h5a5 h7h5 h2h4 a6h6 a5c7 f7f6 c7d7 e8f7 d7b7 d8d3 b7b8 d3h7 b8c8 f7g6 c8e6".split(" ");
			for (int i = 0; i < moves.length; i++) {
				(i % 2 == 0 ? carol : bob).send(8194, moves[i], "{\"move\":\"" + moves[i] + "\"}");
				(i % 2 == 0 ? bob : carol).await(8196);
			}
			shown(R.id.result_new_game, 10);
			assertEquals(2, piece("e6"));
			assertEquals(app.getString(R.string.result_Stalement), text(R.id.result_desc));
			// A watcher's new-game button reads stay_for_watch.
			assertEquals(app.getString(R.string.stay_for_watch), text(R.id.result_new_game));
			click(R.id.result_new_game);
			waitForToast(app.getString(R.string.game_room_stay_watch), 5000);

			// After both peers send 4144 and make no moves, a clock runs out within 75 s with
			// Timeout_BlackWin.
			bob.send(4144);
			carol.send(4144);
			shown(R.id.result_leave, 75);
			assertEquals(app.getString(R.string.result_Timeout_BlackWin), text(R.id.result_desc));
			click(R.id.result_leave);
			waitForToast(app.getString(R.string.game_room_left), 10000);
		}
	}

	/** J33: game and score ranks for each range (cancel keeps the list), popularity and coins; row 0 is the user. */
	@Test
	public void leaderboard() {
		app = launch();
		signIn("alice@example.com", "alice123");
		click(R.id.top_button_leaderboard);
		// The leaderboard opens on the daily game ranking. Cancelling the score range dialog keeps
		// that title.
		ranks(R.string.rank_by_daily_game, 1, R.id.grankusername);
		click(R.id.sub_button_rank_score);
		click(R.id.rank_score_cancel_button);
		assertEquals(app.getString(R.string.rank_by_daily_game), text(R.id.userrank_title));
		int[] ranges = {R.id.rank_score_0, R.id.rank_score_1, R.id.rank_score_2, R.id.rank_score_3};
		int[] titles = {R.string.rank_by_daily_score, R.string.rank_by_daily_game, R.string.rank_by_weekly_score,
				R.string.rank_by_weekly_game, R.string.rank_by_monthly_score, R.string.rank_by_monthly_game,
				R.string.rank_by_yearly_score, R.string.rank_by_yearly_game};
		// Even i uses the score button and odd i the game button, with range i / 2. For example, i
		// = 3 is game with rank_score_1, titled rank_by_weekly_game.
		for (int i = 0; i < 8; i++) {
			click(i % 2 == 0 ? R.id.sub_button_rank_score : R.id.sub_button_rank_game);
			((RadioGroup) view(R.id.rank_score_rg)).check(ranges[i / 2]);
			click(R.id.rank_score_ok_button);
			ranks(titles[i], 1, R.id.grankusername);
		}
		click(R.id.sub_button_rank_pop);
		ranks(R.string.rank_by_pop, 5, R.id.pop_rank_username);
		click(R.id.sub_button_rank_coin);
		ListView list = ranks(R.string.rank_by_coin, 5, R.id.coin_rank_username);
		// Tapping coin row 1 opens that user's player dialog, showing the name and " (1001)".
		list.getChildAt(1).performClick();
		assertEquals(text(list.getChildAt(1), R.id.coin_rank_username) + " (1001)", text(R.id.player_dispname));
		click(R.id.player_cancel);

		// with animated avatars, read at start, the game ranking shows its rows too
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("allow_animation_avatar", true).commit();
		// Clearing the shown toasts makes the wait below see the new launch's version toast, not
		// the first launch's.
		shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().clear();
		app = launch();
		waitForToast(app.getString(R.string.verify_version_done), 10000);
		click(R.id.login_button_view);	// the saved account signs in
		waitForStage(ViewStage.STAGE_GAME_LOBBY);
		click(R.id.top_button_leaderboard);
		ranks(R.string.rank_by_daily_game, 1, R.id.grankusername);
		// Game with range 1 must show the weekly game ranking when avatars are animated too.
		click(R.id.sub_button_rank_game);
		((RadioGroup) view(R.id.rank_score_rg)).check(ranges[1]);
		click(R.id.rank_score_ok_button);
		ranks(R.string.rank_by_weekly_game, 1, R.id.grankusername);
	}

	/** Waits for n rank rows under this title; row 0 is "YOU". */
	private ListView ranks(int title, int n, int nameId) {
		// Waits for exactly n rows, then checks the title and that row 0's name is big_you.
		ListView list = (ListView) view(R.id.userranklist);
		waitUntil(n + " ranks", 10000, () -> list.getAdapter().getCount() == n);
		assertEquals(app.getString(title), text(R.id.userrank_title));
		assertEquals(app.getString(R.string.big_you), text(list.getChildAt(0), nameId));
		return list;
	}

	/** Bob creates a room where he plays white; Alice joins it from the lobby's list. */
	private void enter(PeerClient bob) throws Exception {
		// The user joins the peer's room as black, so the first toast says it is the opponent's
		// turn.
		bob.send(4128, "Play", ROOM.replace("%c", "11"), "");
		bob.await(4129);
		poll(1);
		tap("Play");
		waitForToast(app.getString(R.string.oppo_turn), 10000);
	}

	/** Moves in turn, Alice's first ("-" skips one): hers by touching the board, Bob's through his connection. */
	private void play(PeerClient bob, String moves) throws Exception {
		// Even indexes are the user's moves and odd ones the peer's. A "-" keeps its slot, so
		// parity still holds after it.
		String[] m = moves.split(" ");
		for (int i = 0; i < m.length; i++) {
			if (m[i].equals("-"))
				continue;
			String move = m[i], from = move.substring(0, 2), to = move.substring(2, 4);
			if (i % 2 == 1) {
				bob.send(8194, move, "{\"move\":\"" + move + "\"}");
				// The peer's move counts as shown once its target square is occupied and its
				// source square empty.
				waitUntil(move, 10000, () -> piece(to) != 0 && piece(from) == 0);
			} else {
				awaitMyTurn();
				touch(from);
				touch(to);
				// The user's move must reach the peer as field 0 of an 8196 message.
				assertEquals(move, bob.field(8196, 0));
			}
		}
	}

	/** The board takes my move only once the turn message has come, which may be after the last move shows. */
	private void awaitMyTurn() {
		// The turn counts as come when the view mode is Game.
		waitUntil("my turn", 10000, () -> board().getChessGameViewMode() == ChessGameViewMode.Game);
	}

	/** Touches a square of the board view where the user sees it (the board may be turned). */
	private void touch(String square) {
		ChessBoardView view = (ChessBoardView) app.findViewById(R.id.chess_game_view);
		int file = square.charAt(0) - 'a', rank = square.charAt(1) - '1';
		boolean turned = board().isReversedView();
		// Turned or not, the centre of the square is taken. For e2 unturned, x = 4.5 widths and y
		// = 6.5 heights. Turned, x = 3.5 widths and y = 1.5 heights.
		float x = ((turned ? 7 - file : file) + 0.5f) * view.getFigureWidth();
		float y = ((turned ? rank : 7 - rank) + 0.5f) * view.getFigureHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	private ChessBoardView.IChessBoardViewController board() {
		// The controller is read from the view's "controller" field by reflection.
		return ReflectionHelpers.getField(app.findViewById(R.id.chess_game_view), "controller");
	}

	private int piece(String square) {
		// The index is rank * 8 + file, with a1 = 0 as in Move. For example, e5 is 4 * 8 + 4 = 36,
		// and 0 means the square is empty.
		return board().getCurrentBoard().getField((square.charAt(1) - '1') * 8 + square.charAt(0) - 'a');
	}

	private String clock(int panel) {
		return text(app.findViewById(panel), R.id.match_grid_item_footnote1_text);
	}

	/** Fires the lobby's 10 s poll and waits for n rooms. */
	private void poll(int n) {
		// Advancing the looper 10 s fires the lobby's timed poll. The wait then lasts until the
		// adapter holds exactly n rooms.
		idleFor(10);
		waitUntil(n + " rooms", 10000, () -> GameRoomListView.getInstance().gameRoomListAdapter_.getCount() == n);
	}

	private View row(String name) {
		ListView list = (ListView) view(R.id.groomlist);
		// Only rows on screen are searched, and the room name must match exactly.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i), R.id.groomname).equals(name))
				return list.getChildAt(i);
		throw new AssertionError("no room " + name);
	}

	private void tap(String room) {
		ListView list = (ListView) view(R.id.groomlist);
		View row = row(room);
		// The row's child index is passed as the position, with id 0.
		list.performItemClick(row, list.indexOfChild(row), 0);
		idle();
	}

	private void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void shown(int id, int seconds) {
		// Waits until view() finds the id in a showing dialog or the activity. The wait is named
		// by the id's resource entry.
		waitUntil(app.getResources().getResourceEntryName(id), seconds * 1000, () -> view(id) != null);
	}
}
