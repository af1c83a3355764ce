/*
 * A Runnable that reschedules itself to drive the game clock: each run advances the
 * IChessTimeUpdater by 200 ms and asks the listener to submit this same task again after that
 * interval.
 */
package com.renteno.android.app.chess.game.ui;

import com.renteno.android.app.chess.game.lib.IChessTimeUpdater;

public class ChessPlayMatchUpdateTask implements Runnable
{
	private ChessPlayerInfoViewController.IChessTimeControlListener timeControlListener;
	private IChessTimeUpdater timeUpdater;
	private boolean isRunning = true;
	
	public ChessPlayMatchUpdateTask( IChessTimeUpdater p_timeUpdater, ChessPlayerInfoViewController.IChessTimeControlListener timerControlListener )
	{
		timeUpdater = p_timeUpdater;
		timeControlListener = timerControlListener;
	}

	@Override
	public void run()
	{
		if( isRunning )
		{
			long gameMillisecondResolution = 200;
			timeUpdater.updateTimer( gameMillisecondResolution );
			
			//re-submit
			timeControlListener.submitUpdateTimerTask( this, gameMillisecondResolution );			
		}
	}

	/**
	 * Stops the loop: a run that is already queued finds isRunning false and returns without
	 * resubmitting itself.
	 */
	public void terminate()
	{
		isRunning = false;
		timeUpdater = null;
		timeControlListener = null;
	}
	
}
