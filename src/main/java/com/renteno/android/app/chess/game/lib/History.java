package com.renteno.android.app.chess.game.lib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The moves of one game as a tree of GameNodes from the start position, with a current node and
 * one saved node. Every change of the current node is told to the listener, but not the first one
 * made by the constructor.
 */
public class History {
	private static final Logger logger = LoggerFactory.getLogger(History.class);

	private final IChessHistoryListener listener;
	private GameNode root = new GameNode(null, new VirtualBoard());
	private GameNode current = root;
	private GameNode saved;

	public History(IChessHistoryListener listener) {
		this.listener = listener;
	}

	private void changed() {
		// listener must be non-null; the first change would otherwise throw a
		// NullPointerException.
		listener.didChangeCurrentGameNode(current);
	}

	private void append(String san, VirtualBoard boardAfterMove) {
		GameNode node = new GameNode(san, boardAfterMove);
		current.insert(node, current.getChildCount());
		current = node;
	}

	/**
	 * Starts over from the start position and plays the main line of a PGN body; move numbers,
	 * results, tags, comments, NAGs and variations are skipped. Reading stops at the first
	 * impossible move. The current node becomes the last one.
	 */
	public void setPGNBody(String pgn) {
		// Both root and current move to a new tree. Nodes from the previous game are no longer
		// reachable from root.
		root = current = new GameNode(null, new VirtualBoard());
		// Drops tags [..], {comments}, ";" comments to end of line, and NAGs such as $1.
		String s = pgn == null ? "" : pgn.replaceAll("\\[[^\\]]*\\]|\\{[^}]*\\}|;[^\\n]*|\\$\\d+", " ");
		// Removes the innermost parentheses until nothing changes, so nested variations go too,
		// e.g. "(a (b) c)" becomes "(a   c)" and then " ".
		for (String t = null; !s.equals(t); ) {
			t = s;
			s = s.replaceAll("\\([^()]*\\)", " ");
		}
		for (String token : s.trim().split("\\s+")) {
			// "12.e4" becomes "e4". A bare "12..." becomes "" and is skipped.
			token = token.replaceAll("^\\d+\\.+", "");
			if (token.isEmpty() || token.matches("1-0|0-1|1/2-1/2|\\*")) continue;
			try {
				// The move is tried on a copy, so an impossible move leaves the current board
				// untouched.
				VirtualBoard board = current.getBoard().clonedBoard();
				board.makeMove(token);
				// The stored SAN is computed from the position before the move, not copied from
				// the token.
				append(current.getBoard().algebraic(board.getLastMove()), board);
			} catch (VirtualBoard.ImpossibleMoveException e) {
				logger.error("PGN stops at " + token, e);
				break;
			}
		}
		// Listeners hear one change for the whole body, not one per move.
		changed();
	}

	/** The main line, e.g. "1. e4 e5 2. Nf3"; "" without moves. */
	public String getPGNBody() {
		StringBuilder sb = new StringBuilder();
		GameNode node = root;
		for (int i = 0; !node.isLeaf(); i++) {
			node = node.getChildAt(0);
			// i counts plies, and a number goes before each white move: i=0 gives "1. ", i=2 gives
			// "2. ".
			if (i % 2 == 0) sb.append(i / 2 + 1).append(". ");
			sb.append(node.move).append(' ');
		}
		return sb.toString().trim();
	}

	public VirtualBoard getCurrentBoard() {
		return current.getBoard();
	}

	/** Appends a move after the current node and makes it current. */
	public void addMove(String san, VirtualBoard boardAfterMove) {
		// If current already has children, the move becomes a variation; next() and getPGNBody()
		// still follow child 0.
		append(san, boardAfterMove);
		changed();
	}

	public boolean hasNext() {
		return !current.isLeaf();
	}

	public boolean hasPrev() {
		return current != root;
	}

	public void next() {
		if (hasNext()) current = current.getChildAt(0);
		// The listener is told even when there is no next node.
		changed();
	}

	public void prev() {
		if (hasPrev()) current = current.getParent();
		changed();
	}

	public void gotoFirst() {
		current = root;
		changed();
	}

	public void gotoLast() {
		while (hasNext()) current = current.getChildAt(0);
		changed();
	}

	public void saveCurrentGameNodePosition() {
		saved = current;
	}

	public void restoreCurrentGameNodePosition() {
		// saveCurrentGameNodePosition must have run first; otherwise current becomes null.
		current = saved;
		changed();
	}
}
