/*
 * Holds the profile panel's rank icon, rank name and rank value views, plus its win, loss and draw
 * text views, and puts values supplied by the caller into them. setView must run first to find the
 * views under the given root. The update methods only set text or an image and do no counting or
 * formatting.
 */
package com.renteno.android.app.chess.game.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chess2.gphone.main.R;

public class ChessGameProfileViewController
{
	private View rootView;
	private Context context;
	
	private TextView rankNameTV;
	private TextView rankValueTV;
	private TextView winTV;
	private TextView loseTV;
	private TextView drawTV;
	private ImageView rankIconIV;
	
	public ChessGameProfileViewController()
	{}
	
	public void setView( View view )
	{
		rootView = view;
		context = rootView.getContext();   
		
		rankIconIV = (ImageView) rootView.findViewById(R.id.my_profile_icon_iv);
		rankNameTV = (TextView) rootView.findViewById(R.id.my_profile_title_tv);
		rankValueTV = (TextView) rootView.findViewById(R.id.my_profile_value_tv);
		winTV = (TextView) rootView.findViewById(R.id.my_profile_wins_tv);
		loseTV = (TextView) rootView.findViewById(R.id.my_profile_losses_tv);
		drawTV = (TextView) rootView.findViewById(R.id.my_profile_draws_tv);
		
	}
	
	public void updateRankNameValue( int rankIconResource, CharSequence rankStr, CharSequence rankNumberStr)
	{
		rankIconIV.setImageResource( rankIconResource );
		rankNameTV.setText( rankStr );
		rankValueTV.setText( rankNumberStr );
	}
	
	/**
	 * Parameters come in win, draw, loss order, but the loss text goes to the losses view and the
	 * draw text to the draws view.
	 */
	public void updateWinDrawLoss( String winStr, String drawStr, String lossStr)
	{
		winTV.setText( winStr );
		loseTV.setText( lossStr );
		drawTV.setText( drawStr );
	}
	
}
