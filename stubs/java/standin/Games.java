// Plain stand-in of the game's server for local runs and tests: game rooms and chess matches.
// Moves are checked and applied with the project's own VirtualBoard; the server keeps the clocks.
package standin;

import baseapp.gphone.main.net.Msg;
import baseapp.gphone.main.net.XmlMsg;

import com.google.gson.Gson;
import com.renteno.android.app.chess.game.lib.Move;
import com.renteno.android.app.chess.game.lib.VirtualBoard;
import com.renteno.android.app.chess.game.model.ChessCreateMatchModel;
import com.renteno.android.app.chess.game.model.ChessMatchModel;
import com.renteno.android.app.chess.game.model.ChessPlayerModel;
import com.renteno.android.app.chess.game.model.ChessResultModel;
import com.renteno.android.app.chess.game.model.ChessTimeModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.StandIn.Account;

class Games {
	static final Gson gson = new Gson();
	// matchTime setting ids (ChessMatchSettingModel) with white and black seconds; 71 and 73 add 1 s a move
	static final int[] TIME_ID = {30, 31, 32, 33, 40, 41, 42, 50, 51, 52, 53, 54, 70, 71, 72, 73};
	static final int[] WHITE_S = {180, 300, 600, 900, 1200, 1800, 3600, 65, 180, 300, 600, 900, 60, 60, 120, 120};
	static final int[] BLACK_S = {180, 300, 600, 900, 1200, 1800, 3600, 60, 150, 240, 480, 720, 60, 60, 120, 120};
	// matchMoveTime setting ids with seconds a move, used when the match has no overall time
	static final int[] MOVE_ID = {20, 21, 22, 23, 24, 25};
	static final int[] MOVE_S = {3600, 43200, 86400, 259200, 604800, 900};

	static class Room {
		String id, name, pw;
		ChessCreateMatchModel cfg;
		String cfgJson;
		final List<Account> players = new ArrayList<>(), watchers = new ArrayList<>();
		final Set<Account> ready = new HashSet<>();
		Match match;
		int games;

		String[] record() {
			return new String[] {name, id, cfgJson, "2", "2", "" + (players.size() + watchers.size()),
					players.isEmpty() ? "" : players.get(0).name, pw.isEmpty() ? "n" : "y", match != null ? "12293" : "12288"};
		}

		List<Account> all() {
			List<Account> l = new ArrayList<>(players);
			l.addAll(watchers);
			return l;
		}
	}

	static class Match {
		Account white, black, drawBy;
		final VirtualBoard board = new VirtualBoard();
		final List<String> moves = new ArrayList<>(), sans = new ArrayList<>();
		long whiteMs, blackMs, perMoveMs, incMs, turnStart;
		ScheduledFuture<?> flag;

		Account mover() {
			return sans.size() % 2 == 0 ? white : black;
		}
	}

	/** Game messages; false if t is not one. */
	static boolean handle(Account a, int t, String[] v) {
		Room r = a.room;
		Match m = r == null ? null : r.match;
		boolean player = r != null && r.players.contains(a);
		switch (t) {
		case 2336:
			for (Room x : StandIn.games.values()) Lobby.send(a, 2337, x.record());
			return true;
		case 4128:
			create(a, Lobby.f(v, 0), Lobby.f(v, 1), Lobby.f(v, 2));
			return true;
		case 4133:
			join(a, StandIn.games.get(Lobby.f(v, 0)), Lobby.f(v, 1));
			return true;
		case 4097:
			leave(a, true);
			return true;
		case 4144:
			if (player && m == null) {
				r.ready.add(a);
				tryStart(r);
			}
			return true;
		case 8194:
			if (m != null && m.mover() == a) move(r, m, Lobby.f(v, 0), Lobby.f(v, 1));
			return true;
		case 4102:
			if (m != null && player && !Lobby.f(v, 0).equals("over")) end(r, a == m.white ? "Resign_BlackWin" : "Resign_WhiteWin", null);
			return true;
		case 4421:
			if (m != null && player) {
				Account o = a == m.white ? m.black : m.white;
				if (Lobby.f(v, 0).equals("request")) {
					m.drawBy = a;
					Lobby.send(o, 4422, "request");
				} else if (m.drawBy == o) {
					m.drawBy = null;
					Lobby.send(o, 4422, Lobby.f(v, 0));
					if (Lobby.f(v, 0).equals("accept")) end(r, draw(r, "DrawByUserRequest"), null);
				}
			}
			return true;
		case 4462:
			if (Lobby.f(v, 1).equals("poke") && m != null && player && m.mover() != a) Lobby.send(m.mover(), 4461, "poke", a.uid);
			else if (Lobby.f(v, 1).equals("response")) Lobby.send(StandIn.accounts.get(Lobby.f(v, 0)), 4461, "response", Lobby.f(v, 2));
			return true;
		case 12322:
			Room x = StandIn.games.get(Lobby.f(v, 0));
			if (x != null && a.power >= 10) close(x);
			return true;
		}
		return false;
	}

	static void create(Account a, String name, String json, String pw) {
		ChessCreateMatchModel cfg = null;
		try {
			cfg = gson.fromJson(json, ChessCreateMatchModel.class);
		} catch (RuntimeException e) {
		}
		if (cfg == null || name.length() > 30) {
			Lobby.send(a, 4129, name, "fail");
			return;
		}
		leave(a, false);
		Room r = new Room();
		r.id = "" + StandIn.nextId++;
		r.name = name;
		r.pw = pw;
		r.cfg = cfg;
		r.cfgJson = json;
		r.players.add(a);
		r.ready.add(a);
		a.room = r;
		StandIn.games.put(r.id, r);
		Lobby.send(a, 4129, r.record());
	}

	static void join(Account a, Room r, String pw) {
		boolean player = r != null && r.players.size() < 2 && !r.players.contains(a);
		String err = r == null ? "The game room is gone." : a.room == r ? null : !r.pw.equals(pw) ? "Wrong password."
				: player && (a.elo < r.cfg.minElo || r.cfg.maxElo > 0 && a.elo > r.cfg.maxElo)
				? "Your ELO " + a.elo + " is outside this room's range " + r.cfg.minElo + "-" + r.cfg.maxElo + "." : null;
		if (err != null) {
			Lobby.send(a, 4134, err);
			return;
		}
		if (a.room != r) {
			leave(a, false);
			a.room = r;
			if (player) {
				r.players.add(a);
				r.ready.add(a);
			} else r.watchers.add(a);
		}
		String[] rec = r.record(), m = new String[rec.length + 1];
		m[0] = "success";
		System.arraycopy(rec, 0, m, 1, rec.length);
		Lobby.send(a, 4134, m);
		if (r.match != null) sendMatch(r, a);
		else tryStart(r);
	}

	/** Leaving the room (4097, a room switch or the end of a session); a player leaving a running match loses it. */
	static void leave(Account a, boolean toSelf) {
		Room r = a.room;
		if (r == null) return;
		boolean player = r.players.contains(a), quit = player && r.match != null;
		if (quit) {
			a.quit++;
			end(r, a == r.match.white ? "Resign_BlackWin" : "Resign_WhiteWin", a);
		}
		String[] m = {a.uid, gson.toJson(player(a, 0)), !player ? "watcher_leave" : quit ? "gamer_quit" : "gamer_leave"};
		for (Account x : r.all()) if (x != a || toSelf) Lobby.send(x, 4098, m);
		r.players.remove(a);
		r.watchers.remove(a);
		r.ready.remove(a);
		a.room = null;
		if (r.players.isEmpty()) close(r);
	}

	/** Closes a room (no players left, or flagged by a moderator): whoever is left is sent out. */
	static void close(Room r) {
		if (r.match != null && r.match.flag != null) r.match.flag.cancel(false);
		r.match = null;
		for (Account x : r.all()) {
			Lobby.send(x, 4098, x.uid, gson.toJson(player(x, 0)), "watcher_kickout");
			x.room = null;
		}
		StandIn.games.remove(r.id);
	}

	static void tryStart(Room r) {
		if (r.match != null || r.players.size() < 2 || !r.ready.containsAll(r.players)) return;
		Match m = new Match();
		// colour 12: the host plays black, otherwise white; colours swap with each rematch
		boolean hostWhite = (r.cfg.matchStartingColor != 12) == (r.games++ % 2 == 0);
		m.white = r.players.get(hostWhite ? 0 : 1);
		m.black = r.players.get(hostWhite ? 1 : 0);
		int i = indexOf(TIME_ID, r.cfg.matchTime), j = indexOf(MOVE_ID, r.cfg.matchMoveTime);
		m.perMoveMs = i >= 0 ? 0 : (j >= 0 ? MOVE_S[j] : 604800) * 1000L;
		m.whiteMs = i >= 0 ? WHITE_S[i] * 1000L : m.perMoveMs;
		m.blackMs = i >= 0 ? BLACK_S[i] * 1000L : m.perMoveMs;
		m.incMs = r.cfg.matchTime == 71 || r.cfg.matchTime == 73 ? 1000 : 0;
		m.turnStart = System.currentTimeMillis();
		r.match = m;
		r.ready.clear();
		for (Account x : r.all()) sendMatch(r, x);
		arm(r, m);
	}

	static int indexOf(int[] a, int x) {
		for (int i = 0; i < a.length; i++) if (a[i] == x) return i;
		return -1;
	}

	/** 4096 with the match so far (as much PGN as fits a frame, the rest as 8196), then 8197 and 12351. */
	static void sendMatch(Room r, Account to) {
		Match m = r.match;
		ChessMatchModel cm = new ChessMatchModel();
		cm.matchType = r.cfg.matchType;
		cm.matchTime = r.cfg.matchTime;
		cm.matchMoveTime = r.cfg.matchMoveTime;
		cm.matchStartingColor = r.cfg.matchStartingColor;
		cm.whitePlayer = player(m.white, 0);
		cm.blackPlayer = player(m.black, 1);
		cm.playerTime = times(m);
		int k = m.sans.size();
		Msg start;
		try {
			do {
				StringBuilder pgn = new StringBuilder();
				for (int i = 0; i < k; i++) pgn.append(i % 2 == 0 ? (i / 2 + 1) + ". " : "").append(m.sans.get(i)).append(' ');
				cm.pgn = pgn.toString().trim();
				start = new Msg(4096, new String[] {r.id, gson.toJson(cm)});
			} while (XmlMsg.convertToByteArray(start).length > 1024 && k-- > 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		to.sess.send(start);
		for (int i = k; i < m.moves.size(); i++) Lobby.send(to, 8196, m.moves.get(i));
		Lobby.send(to, 8197, m.mover().uid);
		Lobby.send(to, 12351, gson.toJson(times(m)));
	}

	static ChessTimeModel times(Match m) {
		ChessTimeModel t = new ChessTimeModel();
		long spent = System.currentTimeMillis() - m.turnStart;
		t.whiteTime = Math.max(0, m.whiteMs - (m.mover() == m.white ? spent : 0));
		t.blackTime = Math.max(0, m.blackMs - (m.mover() == m.black ? spent : 0));
		return t;
	}

	static ChessPlayerModel player(Account a, int side) {
		ChessPlayerModel p = new ChessPlayerModel();
		p.uid = a.uid;
		p.display = a.name;
		p.win = a.win;
		p.loss = a.lose;
		p.avatar = a.avatar;
		p.elo = a.elo;
		p.rank = Lobby.rank(a);
		p.side = side;
		p.scoreLevel = "" + Lobby.level(a);
		p.popLevel = "" + Lobby.popLevel(a);
		return p;
	}

	/** 8194 [move, ChessMoveModel] from the side to move: relayed to the others, then mate, stalemate or the next turn. */
	static void move(Room r, Match m, String move, String json) {
		Account mover = m.mover();
		boolean white = mover == m.white;
		long now = System.currentTimeMillis(), left = (white ? m.whiteMs : m.blackMs) - (now - m.turnStart);
		if (left <= 0) {
			end(r, white ? "Timeout_BlackWin" : "Timeout_WhiteWin", null);
			return;
		}
		String san;
		try {
			san = m.board.algebraic(new Move(move));
			m.board.makeMove(san);
		} catch (Exception e) {
			System.err.println("stand-in: illegal move " + move + " refused: " + e);
			return;
		}
		left = m.perMoveMs > 0 ? m.perMoveMs : left + m.incMs;
		if (white) m.whiteMs = left;
		else m.blackMs = left;
		m.moves.add(move);
		m.sans.add(san);
		m.turnStart = now;
		m.drawBy = null;
		for (Account x : r.all()) if (x != mover) Lobby.send(x, 8196, move, json);
		if (san.endsWith("#")) end(r, white ? "Checkmate_WhiteWin" : "Checkmate_BlackWin", null);
		else if (m.board.getAllMoves().isEmpty()) end(r, draw(r, "Stalement"), null);
		else {
			if (m.perMoveMs > 0) m.whiteMs = m.blackMs = m.perMoveMs;
			for (Account x : r.all()) {
				Lobby.send(x, 12351, gson.toJson(times(m)));
				Lobby.send(x, 8197, m.mover().uid);
			}
			arm(r, m);
		}
	}

	/** In armageddon (type 4) a draw counts as a win for black. */
	static String draw(Room r, String result) {
		return r.cfg.matchType == 4 ? "ArmageddonDraw_BlackWin" : result;
	}

	/** Ends the match when the mover's clock runs out. */
	static void arm(Room r, Match m) {
		if (m.flag != null) m.flag.cancel(false);
		int ply = m.sans.size();
		long left = (m.mover() == m.white ? m.whiteMs : m.blackMs) - (System.currentTimeMillis() - m.turnStart);
		m.flag = StandIn.timer.schedule(() -> {
			synchronized (StandIn.class) {
				if (r.match == m && m.sans.size() == ply) end(r, ply % 2 == 0 ? "Timeout_BlackWin" : "Timeout_WhiteWin", null);
			}
		}, Math.max(0, left) + 100, TimeUnit.MILLISECONDS);
	}

	/** 4103 to everyone in the room but the quitter: rated for the players, change -1 for watchers; then fresh stats. */
	static void end(Room r, String result, Account quitter) {
		Match m = r.match;
		if (m.flag != null) m.flag.cancel(false);
		r.match = null;
		r.ready.clear();
		double whiteScore = result.endsWith("WhiteWin") ? 1 : result.endsWith("BlackWin") ? 0 : 0.5;
		int whiteElo = m.white.elo, whiteLevel = Lobby.level(m.white), blackLevel = Lobby.level(m.black);
		ChessResultModel w = rate(m.white, m.black.elo, whiteScore, result), b = rate(m.black, whiteElo, 1 - whiteScore, result);
		ChessResultModel watch = new ChessResultModel();
		watch.result = result;
		watch.change = -1;
		for (Account x : r.all()) if (x != quitter) Lobby.send(x, 4103, gson.toJson(x == m.white ? w : x == m.black ? b : watch));
		for (Account p : new Account[] {m.white, m.black}) {
			Lobby.sendStats(p);
			Lobby.sendValues(p);
			if (Lobby.level(p) != (p == m.white ? whiteLevel : blackLevel)) Lobby.send(p, 2369, "up", "" + Lobby.level(p));
		}
	}

	static ChessResultModel rate(Account p, int opponentElo, double s, String result) {
		ChessResultModel x = new ChessResultModel();
		x.result = result;
		x.oldElo = p.elo;
		double expected = 1 / (1 + Math.pow(10, (opponentElo - p.elo) / 400.0));
		x.change = 2 * (int) Math.round(16 * (s - expected));	// K 32 in even steps: never -1, the client's "not rated" mark
		x.elo = p.elo += x.change;
		x.score = s == 1 ? 3 : s > 0 ? 1 : 0;
		x.coin = s == 1 ? 10 : s > 0 ? 5 : 0;
		p.score += x.score;
		p.cash += x.coin;
		p.count++;
		if (s == 1) p.win++;
		else if (s == 0) p.lose++;
		else p.tie++;
		p.gains.add(new long[] {System.currentTimeMillis(), x.score});
		return x;
	}
}
