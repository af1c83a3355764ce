/*
 * Plain data holder that carries a single Elo rating value.
 */
package com.renteno.android.app.chess.game.model;

public class ChessGameStatsModel
{
	public int elo;
}
