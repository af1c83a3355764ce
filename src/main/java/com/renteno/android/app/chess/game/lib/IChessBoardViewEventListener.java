package com.renteno.android.app.chess.game.lib;

/**
 * Events from board view. User made move, bot made move, pickup/drop piece.
 * 
 */
public abstract class IChessBoardViewEventListener {
	public abstract void onMakeUserMove(VirtualBoard boardBeforeMove, Move move);
	/**
	 * Subclasses that never receive bot moves may leave this as is; calling it without an override
	 * throws.
	 */
	public void onMakeBotMove(VirtualBoard boardBeforeMove, Move move) { throw new RuntimeException("Not implemented"); }
	
	public abstract void onPickupPiece();
	public abstract void onDropPiece();
}
