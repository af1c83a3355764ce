package com.renteno.android.app.chess.game.lib;

/**
 * A move between two squares (rank*8+file, a1=0). Its text form is coordinate notation: "e2e4",
 * "e1g1" for castling, "e7e8q" for a promotion.
 */
public class Move {
	final int from, to;
	/** Promotion piece type (2=Q, 3=R, 4=B, 5=N), 0 when none is set. */
	int promotion;
	/** True for a pawn move to the last rank that the board made and whose piece is not yet chosen. */
	boolean pending;

	Move(int from, int to, boolean pending) {
		this.from = from;
		this.to = to;
		this.pending = pending;
	}

	/**
	 * Reads "e2e4" or "e7e8q"; upper case, a "-" or "x" between the squares and "=" before the
	 * piece letter are accepted.
	 */
	public Move(String s) {
		// Lower-casing first lets "E2E4" and "=Q" match, and separators are dropped wherever they
		// stand, so "e2-e4" and "e2xe4" both read as "e2e4".
		String m = s.toLowerCase().replaceAll("[-x=]", "");
		if (!m.matches("[a-h][1-8][a-h][1-8][qrbn]?")) throw new IllegalArgumentException("Bad move: " + s);
		from = square(m.substring(0, 2));
		to = square(m.substring(2, 4));
		// The letter's place in "qrbn" plus 2 gives the piece type: 'r' is at index 1, so it
		// becomes 3.
		if (m.length() == 5) promotion = "qrbn".indexOf(m.charAt(4)) + 2;
	}

	static int square(String s) {
		// "e4" gives rank 3 * 8 + file 4 = 28. No range check is made here; the constructor's
		// pattern already limits the letters.
		return (s.charAt(1) - '1') * 8 + s.charAt(0) - 'a';
	}

	static String name(int square) {
		// The inverse of square: 28 has file 28 & 7 = 4 ('e') and rank 28 >> 3 = 3 ('4').
		return "" + (char) ('a' + (square & 7)) + (char) ('1' + (square >> 3));
	}

	public int fromField() { return from; }
	public int toField() { return to; }
	public int fromFile() { return from & 7; }
	public int fromRank() { return from >> 3; }
	public int toFile() { return to & 7; }
	public int toRank() { return to >> 3; }

	public boolean isPendingPromotion() {
		return pending;
	}

	/** pieceType: 2=Q, 3=R, 4=B, 5=N. */
	public void setPawnPromotion(int pieceType) {
		promotion = pieceType;
		// Choosing a piece ends the pending state, so toString writes this piece and not the queen
		// default.
		pending = false;
	}

	/** A promotion still pending is written as a queen's. */
	@Override
	public String toString() {
		// Takes one letter at index promotion - 2, so promotion must be 2 to 5 when set: 3 gives
		// "r".
		return name(from) + name(to) + (promotion > 0 ? "qrbn".substring(promotion - 2, promotion - 1) : pending ? "q" : "");
	}
}
