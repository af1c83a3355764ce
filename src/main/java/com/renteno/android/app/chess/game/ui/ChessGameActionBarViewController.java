/*
 * Drives the match action bar's poke, draw and resign buttons. Poke and draw each have a use
 * count, set to 3 by resetCount, which drops only when the handler reports that the action went
 * through. A button is enabled only when its flag is on and, for poke and draw, its count is above
 * zero. setView must run before the setters and updateView, because they touch the buttons.
 */
package com.renteno.android.app.chess.game.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import chess2.gphone.main.R;

public class ChessGameActionBarViewController {
	
	public interface IChessUserActionHandler {
		void onPoke(final IChessUserActionResultHandler resultHandler);
		void onDraw(final IChessUserActionResultHandler resultHandler);
		void onResign(final IChessUserActionResultHandler resultHandler);
	}
	
	public interface IChessUserActionResultHandler {
		void onResult(boolean canPerform);
	}
	
	private final IChessUserActionHandler handler;
	/**
	 * All three buttons start disabled. The counts stay 0 until resetCount, so poke and draw stay
	 * off even after being enabled.
	 */
	public ChessGameActionBarViewController(final IChessUserActionHandler handler){
		this.handler = handler;
		isPokeEnabled = false;
		isDrawEnabled = false;
		isResignEnabled = false;
	}
	
	private Context context;
	private Button pokeButton;
	private Button drawButton;
	private Button resignButton;
	
	
	public void setView(final View rootView){
		context = rootView.getContext();

		pokeButton = (Button) rootView.findViewById(R.id.match_action_poke_btn);
		pokeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count drops only when the handler reports canPerform, and the view refreshes
				// either way so the label shows the current count.
				if (pokeCount > 0) {
					handler.onPoke(new IChessUserActionResultHandler() {
						@Override
						public void onResult(boolean canPerform) {
							if (canPerform)
								pokeCount--;
							updateView();
						}
					});
				}
			}
		});

		drawButton = (Button) rootView.findViewById(R.id.match_action_draw_btn);
		drawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawCount > 0) {
					handler.onDraw(new IChessUserActionResultHandler() {
						@Override
						public void onResult(boolean canPerform) {
							if (canPerform)
								drawCount--;
							updateView();
						}
					});
				}
			}
		});

		resignButton = (Button) rootView.findViewById(R.id.match_action_resign_btn);
		resignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resign has no count, so its result is ignored.
				handler.onResign(new IChessUserActionResultHandler() {
					@Override
					public void onResult(boolean canPerform) {
					}
				});
			}
		});
		updateView();
	}
	
	private int pokeCount;
	private int drawCount;
	
	public void resetCount(){
		pokeCount = 3;
		drawCount = 3;
	}
	
	private boolean isPokeEnabled;
	private boolean isDrawEnabled;
	private boolean isResignEnabled;
	
	public void setPokeEnabled(final boolean isPokeEnabled){
		this.isPokeEnabled = isPokeEnabled;
		updateView();
	}
	
	public void setDrawEnabled(final boolean isDrawEnabled){
		this.isDrawEnabled = isDrawEnabled;
		updateView();
	}
	
	public void setResignEnabled(final boolean isResignEnabled){
		this.isResignEnabled = isResignEnabled;
		updateView();
	}

	/**
	 * Example: poke enabled with 0 uses left leaves the button disabled and labelled with (0).
	 */
	public void updateView(){
		pokeButton.setEnabled(isPokeEnabled && (pokeCount > 0));
		drawButton.setEnabled(isDrawEnabled && (drawCount > 0));
		resignButton.setEnabled(isResignEnabled);
		
		pokeButton.setText(context.getString(R.string.poke) + " (" + pokeCount + ")");
		drawButton.setText(context.getString(R.string.draw) + " (" + drawCount + ")");
		resignButton.setText(context.getString(R.string.resign));
	}
}
