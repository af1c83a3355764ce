package com.renteno.android.app.chess.game.lib;

/**
 * The colour whose pieces the player may pick up.
 */
public enum ChessAllowTouchColor {
	/**
	 * Only two values: there is no state for both colours or for neither.
	 */
	AllowTouchWhite,
	AllowTouchBlack
}
