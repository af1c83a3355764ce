/*
 * Wires the five navigation buttons of a flow-control view (first, previous, next, last, swap
 * colour) to an IChessFlowControlListener, which holds the game position; this class keeps no move
 * state of its own. Each click forwards the action to the listener, refreshes the buttons' enabled
 * states from hasPrevMove and hasNextMove, and calls onChange. setView must run before updateView,
 * because the button fields stay null until then.
 */
package com.renteno.android.app.chess.game.ui;

import android.view.View;
import android.widget.Button;

import chess2.gphone.main.R;

import com.renteno.android.app.chess.game.lib.IChessFlowControlListener;

public class ChessGameFlowControlViewController
{
	private Button swapColorButton;
	private Button firstMoveButton;	
	private Button lastMoveButton;
	private Button nextMoveButton;
	private Button prevMoveButton;
	
	private IChessFlowControlListener flowControlHandler;
	
	public ChessGameFlowControlViewController( IChessFlowControlListener p_flowControlHandler)
	{
		flowControlHandler = p_flowControlHandler;
	}
	
	/**
	 * Looks up all five buttons and attaches their listeners. It ends with one updateView call so
	 * the enabled states match the listener's position from the start.
	 */
	public void setView( View flowControlView )
	{
		firstMoveButton = (Button) flowControlView.findViewById( R.id.match_control_first_move_btn );
		prevMoveButton = (Button) flowControlView.findViewById( R.id.match_control_prev_move_btn );
		nextMoveButton = (Button) flowControlView.findViewById( R.id.match_control_next_move_btn );
		lastMoveButton = (Button) flowControlView.findViewById( R.id.match_control_last_move_btn );
		swapColorButton = (Button) flowControlView.findViewById( R.id.match_control_swap_color_btn );
		
		//listeners
		firstMoveButton.setOnClickListener( new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Unlike the other clicks, this one calls onChange before the buttons are
				// refreshed.
				flowControlHandler.onFirstMove();
				flowControlHandler.onChange();
				updateView(); 
			}
		});
		prevMoveButton.setOnClickListener( new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Only this click and the next-move click check the listener before acting. The
				// first-move and last-move clicks have no check and depend on updateView having
				// disabled their buttons.
				if( flowControlHandler.hasPrevMove() )
				{
					flowControlHandler.onPrevMove(); 
					updateView(); 
					flowControlHandler.onChange();
				}
			}
		});
		
		nextMoveButton.setOnClickListener( new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if( flowControlHandler.hasNextMove() )
				{
					flowControlHandler.onNextMove(); 
					updateView(); 
					flowControlHandler.onChange();
				}
			}
		});
		
		lastMoveButton.setOnClickListener( new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				flowControlHandler.onLastMove();
				updateView();
				flowControlHandler.onChange();
			}
		});

		swapColorButton.setOnClickListener( new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// The button states are refreshed after reversing, so any change this makes to
				// hasPrevMove or hasNextMove shows up on the buttons.
				flowControlHandler.onReverseColor();
				updateView();
				flowControlHandler.onChange();
			}
		});
		
		//update view
		updateView();
	}
	
	/**
	 * Buttons work in pairs by direction. Next and last share the hasNextMove test, and previous
	 * and first share hasPrevMove. For example, at the opening position with later moves
	 * available, next and last are enabled while previous and first are disabled.
	 */
	public void updateView()
	{
		if( !flowControlHandler.hasNextMove() )
		{
			nextMoveButton.setEnabled(false);
			lastMoveButton.setEnabled(false);
		}
		else
		{
			nextMoveButton.setEnabled(true);
			lastMoveButton.setEnabled(true);
		}
		if( !flowControlHandler.hasPrevMove() )
		{
			prevMoveButton.setEnabled(false);
			firstMoveButton.setEnabled(false);
		}
		else
		{
			prevMoveButton.setEnabled(true);
			firstMoveButton.setEnabled(true);
		}
	}
	
}
