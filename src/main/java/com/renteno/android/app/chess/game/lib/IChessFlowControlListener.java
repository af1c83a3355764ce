/*
 * Callbacks a move-history control uses to step through a game, flip the board and report changes.
 */
package com.renteno.android.app.chess.game.lib;

public interface IChessFlowControlListener {
	boolean hasNextMove();
	boolean hasPrevMove();
	
	void onNextMove();
	void onPrevMove();
	void onFirstMove();
	void onLastMove();
	
	void onReverseColor();
	
	void onChange();
}
