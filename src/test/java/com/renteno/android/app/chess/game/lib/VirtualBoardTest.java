/*
 * Checks VirtualBoard's move generation, legality and notation, and History's PGN loading and
 * navigation. Positions are reached through play, which hands space-separated moves to makeMove.
 * Results are compared as sorted strings, so generation order does not matter. Piece codes go
 * straight into field, indexed with a1 as 0 and h8 as 63; the tests below show 1, 2, 3, 5 and 6 as
 * White's king, queen, rook, knight and pawn, and 7, 9 and 11 as Black's king, rook and knight.
 */
package com.renteno.android.app.chess.game.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class VirtualBoardTest {
	/**
	 * Empty tokens are skipped, so an empty string plays nothing; the first move makeMove refuses
	 * throws and fails the test.
	 */
	private static VirtualBoard play(VirtualBoard b, String moves) throws Exception {
		for (String m : moves.split(" ")) {
			if (!m.isEmpty()) b.makeMove(m);
		}
		return b;
	}

	/** Kings and rooks on their home squares only, White to move, all castling rights. */
	private static VirtualBoard kingsAndRooks(String moves) throws Exception {
		VirtualBoard b = new VirtualBoard();
		for (int i = 0; i < 64; i++) {
			// Going by the castling test, 1 and 3 are White's king and rook and 7 and 9 Black's.
			if (b.field[i] != 1 && b.field[i] != 7 && b.field[i] != 3 && b.field[i] != 9) b.field[i] = 0;
		}
		return play(b, moves);
	}

	/** The coordinate moves of the piece on square, sorted. */
	private static String moves(VirtualBoard b, String square) {
		TreeSet<String> s = new TreeSet<String>();
		for (Move m : b.getAllMovesForOneFigure(Move.square(square))) s.add(m.toString());
		return String.join(" ", s);
	}

	private static String sanOfAll(VirtualBoard b) throws Exception {
		TreeSet<String> s = new TreeSet<String>();
		// algebraic throws ImpossibleMoveException for a move that is not legal here, so an
		// illegal generated move fails the test instead of being listed.
		for (Move m : b.getAllMoves()) s.add(b.algebraic(m));
		return String.join(" ", s);
	}

	@Test
	public void pinsAndCheckEvasions() throws Exception {
		// 16 pawn moves plus 4 knight moves.
		assertEquals(20, new VirtualBoard().getAllMoves().size());
		VirtualBoard b = play(new VirtualBoard(), "e4 d6 Bb5+");
		// Kd7 steps into the check; the knight on c6 is pinned once it blocks
		assertEquals("Bd7 Nc6 Nd7 Qd7 c6", sanOfAll(b));
		play(b, "Nc6 Nf3");
		assertEquals("", moves(b, "c6"));
	}

	@Test
	public void castlingRights() throws Exception {
		// Castling shows up as the king's two-square move, e1g1 and e1c1, next to the five single
		// steps.
		assertEquals("e1c1 e1d1 e1d2 e1e2 e1f1 e1f2 e1g1", moves(kingsAndRooks(""), "e1"));
		// The king is back on e1 but has moved, so both castling moves are gone.
		assertEquals("e1d1 e1d2 e1e2 e1f1 e1f2", moves(kingsAndRooks("Kf1 Kf8 Ke1 Ke8"), "e1"));
		// Only the h-rook moved, so e1g1 goes while e1c1 stays.
		assertEquals("e1c1 e1d1 e1d2 e1e2 e1f1 e1f2", moves(kingsAndRooks("Rh2 Rh7 Rh1 Rh8"), "e1"));
		VirtualBoard b = kingsAndRooks("");
		b.field[Move.square("h2")] = 6;
		b.field[Move.square("b3")] = 11;
		// The pawn steps aside so that Black's knight can take the a1 rook, which removes
		// queen-side castling only.
		play(b, "h3 Nxa1");
		assertEquals("e1d1 e1d2 e1e2 e1f1 e1f2 e1g1", moves(b, "e1"));
		b = kingsAndRooks("");
		// Black's rook goes from h8 to f8; the open f-file also covers f2, so e1f2 disappears
		// along with f1 and g1.
		b.field[63] = 0;
		b.field[61] = 9;
		// not through the attacked f1; the queen side stays open
		assertEquals("e1c1 e1d1 e1d2 e1e2", moves(b, "e1"));
	}

	@Test
	public void enPassantOnlyAtOnce() throws Exception {
		VirtualBoard b = play(new VirtualBoard(), "e4 a6 e5 d5");
		// d5 was a double step past e5 on the move just played, so the en passant capture e5d6 is
		// listed.
		assertEquals("e5d6 e5e6", moves(b, "e5"));
		assertEquals("exd6", b.algebraic(new Move("e5d6")));
		VirtualBoard c = b.clonedBoard();
		play(c, "exd6");
		// The captured pawn leaves d5 although the capturing pawn lands on d6; the capture is
		// played on a clone so b is unchanged.
		assertEquals(0, c.getField(Move.square("d5")));
		assertEquals(Move.square("d5"), b.getLastMove().toField());
		// One move pair later the en passant capture is gone.
		assertEquals("e5e6", moves(play(b, "Nf3 h6"), "e5"));
	}

	@Test
	public void promotion() throws Exception {
		VirtualBoard b = kingsAndRooks("");
		b.field[Move.square("g7")] = 6;
		List<Move> moves = b.getAllMovesForOneFigure(Move.square("g7"));
		// One push to g8 and one capture on h8, each pending a choice of piece.
		assertEquals(2, moves.size());
		for (Move m : moves) assertTrue(m.isPendingPromotion());
		Move capture = moves.get(0).toField() == Move.square("h8") ? moves.get(0) : moves.get(1);
		// The pending choice defaults to a queen, which checks the king on e8 along the eighth
		// rank.
		assertEquals("g7h8q", capture.toString());
		assertEquals("gxh8=Q+", b.algebraic(capture));
		capture.setPawnPromotion(5);
		// A knight on h8 gives no check, so the plus sign drops.
		assertEquals("gxh8=N", b.algebraic(capture));
		assertEquals("g7h8n", capture.toString());
		// makeMove and Move also read upper-case squares and the x and = signs.
		assertEquals("gxh8=R+", b.algebraic(new Move("G7xH8=r")));
		play(b, "gxh8=R+");
		assertEquals(3, b.getField(Move.square("h8")));
		VirtualBoard c = kingsAndRooks("");
		c.field[Move.square("g7")] = 6;
		// Promotion is also accepted without the equals sign; g8 then holds 2, a queen.
		play(c, "g8Q+");
		assertEquals(2, c.getField(Move.square("g8")));
	}

	@Test
	public void sanDisambiguationAndCastling() throws Exception {
		VirtualBoard b = play(new VirtualBoard(), "d4 d5 Nf3 Nf6");
		// Both the b1 and f3 knights reach d2, so the file of the b1 knight is added.
		assertEquals("Nbd2", b.algebraic(new Move("b1d2")));
		try {
			// The ambiguous Nd2 must be refused, while the from-square form on the next line is
			// accepted.
			b.clonedBoard().makeMove("Nd2");
			fail();
		} catch (VirtualBoard.ImpossibleMoveException expected) {
		}
		play(b.clonedBoard(), "Nf3d2");
		b = kingsAndRooks("Rh5 Kd8");
		// The a1 and h5 rooks both reach a5 from different files, so the file decides.
		assertEquals("Rha5", b.algebraic(new Move("h5a5")));
		play(b, "Rha5 Kc7");
		// Now both rooks stand on the a-file, so the rank is given instead.
		assertEquals("R1a3", b.algebraic(new Move("a1a3")));
		play(b, "R1a3");
		assertEquals(3, b.getField(Move.square("a3")));

		b = kingsAndRooks("");
		assertEquals("O-O", b.algebraic(new Move("e1g1")));
		assertEquals("O-O-O", b.algebraic(new Move("e1c1")));
		// The zero spelling of castling is accepted as well.
		play(b, "O-O-O 0-0");
		// After O-O-O the king is on c1 (2) and the rook on d1 (3); a1 (0) and e1 (4) are empty.
		assertEquals("1 3 0 0", b.getField(2) + " " + b.getField(3) + " " + b.getField(0) + " " + b.getField(4));
		assertEquals("7 9 0", b.getField(62) + " " + b.getField(61) + " " + b.getField(63));
		try {
			// A king on c1 cannot reach c3, so algebraic throws instead of returning notation.
			b.algebraic(new Move("c1c3"));
			fail();
		} catch (VirtualBoard.ImpossibleMoveException expected) {
		}
	}

	@Test
	public void mateAndStalemate() throws Exception {
		VirtualBoard b = play(new VirtualBoard(), "f3 e5 g4");
		assertEquals("Qh4#", b.algebraic(new Move("d8h4")));
		play(b, "Qh4#");
		assertTrue(b.getAllMoves().isEmpty());
		// A short stalemate line: after Qe6 Black has no move, yet the SAN carries no check sign.
		b = play(new VirtualBoard(), "e3 a5 Qh5 Ra6 Qxa5 h5 h4 Rah6 Qxc7 f6 Qxd7+ Kf7 Qxb7 Qd3 Qxb8 Qh7 Qxc8 Kg6");
		assertEquals("Qe6", b.algebraic(new Move("c8e6")));
		play(b, "Qe6");
		assertTrue(b.getAllMoves().isEmpty());
	}

	@Test
	public void historyPgnAndNavigation() throws Exception {
		final List<GameNode> told = new ArrayList<GameNode>();
		History h = new History(new IChessHistoryListener() {
			public void didChangeCurrentGameNode(GameNode node) {
				told.add(node);
			}
		});
		// Loading stops at the illegal Ke3 and drops everything after it.
		h.setPGNBody("1. e4 e5 2. Ke3 Nc6");
		assertEquals("1. e4 e5", h.getPGNBody());
		told.clear();
		// Tag pairs, brace and semicolon comments, nested variations, $ annotations, the result
		// and 0-0 are all read or skipped; only the main line is kept.
		h.setPGNBody("[Event \"x\"]\n1. e4 {best} e5 (1... c5 2. Nf3 (2. c3)) 2.Nf3 $1 Nc6 ; old\n3. Bb5 a6 4. Ba4 Nf6 5. 0-0 1-0");
		assertEquals("1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. O-O", h.getPGNBody());
		// A whole load notifies the listener once, not once per move.
		assertEquals(1, told.size());
		assertFalse(h.hasNext());
		h.prev();
		// Two steps back from O-O leave the node after Ba4, which is the one saved and later
		// restored.
		h.prev();
		h.saveCurrentGameNodePosition();
		h.gotoFirst();
		assertFalse(h.hasPrev());
		assertNull(h.getCurrentBoard().getLastMove());
		h.gotoLast();
		VirtualBoard next = h.getCurrentBoard().clonedBoard();
		next.makeMove("Be7");
		// The new move is played on a clone, so the board held by the history is not changed by
		// the caller.
		h.addMove("Be7", next);
		assertFalse(h.hasNext());
		h.restoreCurrentGameNodePosition();
		assertEquals("b5a4", h.getCurrentBoard().getLastMove().toString());
		// prev, prev, gotoFirst, gotoLast, addMove and restore each notify once, plus the load;
		// saving does not notify.
		assertEquals(7, told.size());
		assertEquals(h.getCurrentBoard(), told.get(6).getBoard());
		// From the restored Ba4 node, next follows the main line to Nf6.
		h.next();
		assertEquals("g8f6", h.getCurrentBoard().getLastMove().toString());
		assertEquals("1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. O-O Be7", h.getPGNBody());
	}
}
