/*
 * Plain data holder for one match: its settings, PGN text, both players and their clock times.
 */
package com.renteno.android.app.chess.game.model;

public class ChessMatchModel
{
	public int matchType;
	public int matchTime;
	public int matchMoveTime;
	public int matchStartingColor;
	public String pgn;
	public ChessPlayerModel whitePlayer;
	public ChessPlayerModel blackPlayer;
	public ChessTimeModel playerTime;
}
