/*
 * Notified when the game node currently shown becomes a different one.
 */
package com.renteno.android.app.chess.game.lib;

public interface IChessHistoryListener {
	void didChangeCurrentGameNode(GameNode currentGameNode);
}
