/*
 * Controls a title bar made of a title line, a meta line and an exit button, whose clicks go to
 * the IChessGameTitleHandler given at construction. setView finds the widgets and must come before
 * update.
 */
package com.renteno.android.app.chess.game.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import chess2.gphone.main.R;

public class ChessGameTitleViewController
{	
	private View rootView;
	private Context context;
	private final IChessGameTitleHandler chessViewUIHandler;
	private TextView titleTV;
	private TextView titleMetaTV;
	private Button exitBtn;

	public ChessGameTitleViewController( IChessGameTitleHandler p_viewUIHandler)
	{
		chessViewUIHandler = p_viewUIHandler;
	}

	public void setView( View view )
	{
		rootView = view;
		context = rootView.getContext();   
		
		titleTV = (TextView)rootView.findViewById( R.id.chess_game_title );
		titleMetaTV = (TextView)rootView.findViewById( R.id.chess_game_title_meta );
		exitBtn = (Button)rootView.findViewById( R.id.chess_exit_button );
	}

	/**
	 * Sets both text lines and attaches the exit listener. The exit button does nothing until
	 * update has run at least once, and each later call replaces the listener with an equivalent
	 * one.
	 */
	public void update(CharSequence title, CharSequence meta) 
	{
		titleTV.setText( title );
		titleMetaTV.setText( meta );
		
		exitBtn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chessViewUIHandler.onExitClicked();
			}
		});
	}
	
	//interface
	public interface IChessGameTitleHandler
	{
		public void onExitClicked();
	}
}
