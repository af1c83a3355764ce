/*
 * Plain data holder for a player's identity, record, rating, rank, side and levels.
 */
package com.renteno.android.app.chess.game.model;

public class ChessPlayerModel
{
	public String uid;
	public String display;
	public int win;
	public int loss;
	public String avatar;

	public int elo;
	public int rank;
	public int side;
	public String scoreLevel;
	public String popLevel;
}
