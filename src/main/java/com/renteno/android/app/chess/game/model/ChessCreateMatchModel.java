/*
 * Plain data holder for match-creation settings, with minElo defaulting to 100 and maxElo to 3000.
 */
package com.renteno.android.app.chess.game.model;

public class ChessCreateMatchModel
{
	public int matchType;
	public int matchTime;
	public int matchMoveTime;
	public int matchStartingColor;
	public int minElo = 100;
	public int maxElo = 3000;
}
