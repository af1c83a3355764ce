/*
 * Plain data holder for two long time values, one per side.
 */
package com.renteno.android.app.chess.game.model;

public class ChessTimeModel
{
	public long whiteTime;
	public long blackTime;
}
