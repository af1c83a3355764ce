/*
 * Plain data holder for a match result: score, coins, bonuses, Elo change and old and new Elo.
 */
package com.renteno.android.app.chess.game.model;

public class ChessResultModel
{
	public String result;
	public int score;
	public int scoreBonus;
	public int change;
	public int coin;
	public int coinBonus;
	public int elo;
	public int oldElo;
}
