/*
 * Lists every way a match can end, each paired with its PGN result and a string resource
 * describing it. getTitleString maps the PGN result to a white-wins, black-wins or draw title, so
 * all constants sharing a result share a title. getDescString gives the specific reason for the
 * ending.
 */
package com.renteno.android.app.chess.game.lib;

import android.content.Context;

import chess2.gphone.main.R;

/**
 * How a match ended; the constant names are the result strings the server sends.
 */
public enum ChessResult {
	Checkmate_WhiteWin("1-0", R.string.result_Checkmate_WhiteWin),
	Resign_WhiteWin("1-0", R.string.result_Resign_WhiteWin),
	Timeout_WhiteWin("1-0", R.string.result_Timeout_WhiteWin),
	Checkmate_BlackWin("0-1", R.string.result_Checkmate_BlackWin),
	Resign_BlackWin("0-1", R.string.result_Resign_BlackWin),
	Timeout_BlackWin("0-1", R.string.result_Timeout_BlackWin),
	// In armageddon a draw counts as a win for Black.
	ArmageddonDraw_BlackWin("0-1", R.string.result_ArmageddonDraw_BlackWin),
	/**
	 * Every constant from here to the end is scored as a draw, 1/2-1/2.
	 */
	Stalement("1/2-1/2", R.string.result_Stalement),
	DrawByUserRequest("1/2-1/2", R.string.result_DrawByUserRequest),
	AutoDraw_WK_BK("1/2-1/2", R.string.result_AutoDraw_WK_BK),
	AutoDraw_WKWB_BK("1/2-1/2", R.string.result_AutoDraw_WKWB_BK),
	AutoDraw_WKWN_BK("1/2-1/2", R.string.result_AutoDraw_WKWN_BK),
	AutoDraw_WK_BKBB("1/2-1/2", R.string.result_AutoDraw_WK_BKBB),
	AutoDraw_WK_BKBN("1/2-1/2", R.string.result_AutoDraw_WK_BKBN),
	AutoDraw_WKWB_BKBB_SameColorB("1/2-1/2", R.string.result_AutoDraw_WKWB_BKBB_SameColorB),
	TimeoutDraw_WKWB_BKBQ("1/2-1/2", R.string.result_TimeoutDraw_WKWB_BKBQ),
	TimeoutDraw_WKWB_BKBR("1/2-1/2", R.string.result_TimeoutDraw_WKWB_BKBR),
	TimeoutDraw_WKWN_BKBQ("1/2-1/2", R.string.result_TimeoutDraw_WKWN_BKBQ),
	TimeoutDraw_WKWQ_BKBB("1/2-1/2", R.string.result_TimeoutDraw_WKWQ_BKBB),
	TimeoutDraw_WKWQ_BKBN("1/2-1/2", R.string.result_TimeoutDraw_WKWQ_BKBN),
	TimeoutDraw_WKWR_BKBB("1/2-1/2", R.string.result_TimeoutDraw_WKWR_BKBB);

	/** The PGN result: "1-0", "0-1" or "1/2-1/2". */
	public final String pgnResult;
	/**
	 * A string resource id, resolved only when getDescString is given a Context.
	 */
	private final int descRid;

	ChessResult(String pgnResult, int descRid) {
		this.pgnResult = pgnResult;
		this.descRid = descRid;
	}

	public String getTitleString(Context context) {
		// Any result other than 1-0 or 0-1 gets the draw title. For example, Timeout_BlackWin
		// carries 0-1 and so gets title_black_wins.
		return context.getString(pgnResult.equals("1-0") ? R.string.title_white_wins : pgnResult.equals("0-1") ? R.string.title_black_wins : R.string.title_draw);
	}

	public String getDescString(Context context) {
		return context.getString(descRid);
	}
}
