/*
 * Plain data holder for one move: its text, a uid and a time value.
 */
package com.renteno.android.app.chess.game.model;

public class ChessMoveModel
{
	public String move;
	public String uid;
	public long moveTime;
}
