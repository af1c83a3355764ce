/*
 * Maps an Elo rating to a rank title and a piece icon by testing thresholds from highest to
 * lowest, so the first threshold the rating meets decides. Titles are read from string resources
 * through the given Context, and icons are white-piece drawables.
 */
package com.renteno.android.app.chess.game.model;

import android.content.Context;

import chess2.gphone.main.R;

public class ChessRankModel
{
	/**
	 * Pair of icon resource and title returned by getRankName; each call builds a new one.
	 */
	public static class ChessRankResult
	{
		public int rankIcon;
		public String rankTitle;
	}

	/**
	 * Thresholds are inclusive: exactly 2400 gives grandmaster with the king, and 2250 falls to
	 * candidate master with the queen. 999, or any negative rating, lands in class f with
	 * white_pone. Neighbouring ranks share an icon, so the icon alone does not tell the rank.
	 */
	public static ChessRankResult getRankName(Context context, int elo)
	{
		ChessRankResult rankResult = new ChessRankResult();

		if (elo >= 2400)
		{
			rankResult.rankIcon = R.drawable.white_king;
			rankResult.rankTitle = context.getString(R.string.chess_rank_grandmaster);
		}
		else if (elo >= 2300)
		{
			rankResult.rankIcon = R.drawable.white_queen;
			rankResult.rankTitle = context.getString(R.string.chess_rank_master);
		}
		else if (elo >= 2200)
		{
			rankResult.rankIcon = R.drawable.white_queen;
			rankResult.rankTitle = context.getString(R.string.chess_rank_candidate_master);
		}
		else if (elo >= 2100)
		{
			rankResult.rankIcon = R.drawable.white_castle;
			rankResult.rankTitle = context.getString(R.string.chess_rank_expert);
		}
		else if (elo >= 2000)
		{
			rankResult.rankIcon = R.drawable.white_castle;
			rankResult.rankTitle = context.getString(R.string.chess_rank_candidate_expert);
		}
		else if (elo >= 1800)
		{
			rankResult.rankIcon = R.drawable.white_bishop;
			rankResult.rankTitle = context.getString(R.string.chess_rank_class_a);
		}
		else if (elo >= 1600)
		{
			rankResult.rankIcon = R.drawable.white_bishop;
			rankResult.rankTitle = context.getString(R.string.chess_rank_class_b);
		}
		else if (elo >= 1400)
		{
			rankResult.rankIcon = R.drawable.white_knight;
			rankResult.rankTitle = context.getString(R.string.chess_rank_class_c);
		}
		else if (elo >= 1200)
		{
			rankResult.rankIcon = R.drawable.white_knight;
			rankResult.rankTitle = context.getString(R.string.chess_rank_class_d);
		}
		else if (elo >= 1000)
		{
			rankResult.rankIcon = R.drawable.white_pone;
			rankResult.rankTitle = context.getString(R.string.chess_rank_class_e);
		}
		else
		{
			rankResult.rankIcon = R.drawable.white_pone;
			rankResult.rankTitle = context.getString(R.string.chess_rank_class_f);
		}

		return rankResult;
	}
}
