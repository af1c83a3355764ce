package com.renteno.android.app.chess.game.lib;

/**
 * Game: the player may move pieces. Replay: the board is only shown.
 */
public enum ChessGameViewMode {
	Game,
	Replay
}
