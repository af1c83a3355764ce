/*
 * Receives a time value each time a timer display is refreshed.
 */
package com.renteno.android.app.chess.game.lib;

public interface IChessTimeUpdater {
	public void updateTimer(long time);
}
