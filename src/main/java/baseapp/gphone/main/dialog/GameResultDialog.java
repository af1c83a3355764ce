/*
 * Shows the end-of-game result screen and runs a restart countdown that leaves the game room if
 * the player does not choose. init creates the single instance and stores it in SingletonMap, and
 * the constructor finds the result text views and wires up the New Game and Leave buttons.
 * startUpdateGameRestartTimerTask starts two Timers: one refreshes a countdown on the Leave button
 * each second, and the other fires after 15 seconds to hide the dialog and leave the room. Both
 * buttons and onDestroy cancel both timers. Timer work is posted to BaseHandler rather than run on
 * the Timer threads.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;

import java.util.Timer;
import java.util.TimerTask;

public class GameResultDialog implements IBaseDialog
{
	public BaseApp baseApp;
	public Manager manager_;

	public Dialog mDialog;
	public TextView gameResultTitleTV_;
	public TextView gameResultDescTV_;
	public TextView gameResultComboTV_;
	public TextView gameResultScoreTV_;
	public TextView gameResultCashTV_;
	public TextView gameResultBonusTV_;
	public TextView gameResultItemTV_;
	public Button gameResultNewGameBtn_;
	public Button gameResultLeaveBtn_;

	/**
	 * Both timers are assigned only in startUpdateGameRestartTimerTask and stay null until it
	 * runs, which is why each cancel outside the tasks is null-checked.
	 */
	public Timer gameResultRestartTimer_;
	public Timer gameResultRestartUpdateTimer_;

	public static GameResultDialog getInstance()
	{
		return (GameResultDialog) SingletonMap.getInstance().get(
				GameResultDialog.class);
	}

	/**
	 * Runs from the ActivityOnDestroy handler; cancelling both timers stops them from scheduling
	 * further countdown updates or the timed room leave.
	 */
	public void onDestroy()
	{
		if (gameResultRestartTimer_ != null)
			gameResultRestartTimer_.cancel();
		if (gameResultRestartUpdateTimer_ != null)
			gameResultRestartUpdateTimer_.cancel();
		if (mDialog != null)
			mDialog.dismiss();
	}

	public static void init()
	{
		GameResultDialog instance = new GameResultDialog();
		SingletonMap.getInstance().set(instance);
	}

	private GameResultDialog()
	{
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy,
				new EventHandler()
				{
					@Override
					public void onEvent(Object who, Object data)
					{
						GameResultDialog.this.onDestroy();
					}
				});

		baseApp = BaseApp.getInstance();
		manager_ = Manager.getInstance();
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// The back key cannot dismiss this dialog. It closes only through the two buttons, the
		// restart timeout or onDestroy.
		mDialog.setCancelable(false);
		mDialog.setContentView(R.layout.game_result_dialog);

		mDialog.findViewById(R.id.result_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		gameResultTitleTV_ = (TextView) mDialog.findViewById(R.id.result_title);
		gameResultDescTV_ = (TextView) mDialog.findViewById(R.id.result_desc);
		gameResultComboTV_ = (TextView) mDialog.findViewById(R.id.result_combo);
		gameResultScoreTV_ = (TextView) mDialog.findViewById(R.id.result_score);
		gameResultCashTV_ = (TextView) mDialog.findViewById(R.id.result_cash);
		gameResultBonusTV_ = (TextView) mDialog.findViewById(R.id.result_bonus);
		gameResultItemTV_ = (TextView) mDialog.findViewById(R.id.result_item);

		gameResultNewGameBtn_ = (Button) mDialog.findViewById(R.id.result_new_game);
		gameResultNewGameBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stops the countdown first so the 15-second task cannot later leave the room the
				// player chose to stay in.
				if (gameResultRestartTimer_ != null)
					gameResultRestartTimer_.cancel();
				if (gameResultRestartUpdateTimer_ != null)
					gameResultRestartUpdateTimer_.cancel();

				mDialog.dismiss();
				// Keeps the player in the room through goReady and confirms with the
				// game_room_stay toast.
				manager_.goReady();

				baseApp.toastS("{check}" + baseApp.getString(R.string.game_room_stay));
			}
		});

		gameResultLeaveBtn_ = (Button) mDialog.findViewById(R.id.result_leave);
		gameResultLeaveBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (gameResultRestartTimer_ != null)
					gameResultRestartTimer_.cancel();
				if (gameResultRestartUpdateTimer_ != null)
					gameResultRestartUpdateTimer_.cancel();

				// The room is left only when the New Game button is shown; otherwise the dialog
				// just closes.
				if (gameResultNewGameBtn_.isShown())
				{
					manager_.leaveGameRoom();
				}

				mDialog.dismiss();
			}
		});
	}

	public void showGameResultDialog()
	{
		mDialog.show();
	}

	public void hideGameResultDialog()
	{
		mDialog.dismiss();
	}

	public void startUpdateGameRestartTimerTask()
	{
		// Updates begin 500 ms in and repeat every 1000 ms, so about 15 ticks (at 500, 1500, ...,
		// 14500 ms) run before the 15000 ms restart task fires.
		gameResultRestartUpdateTimer_ = new Timer();
		gameResultRestartUpdateTimer_.schedule(new UpdateRestartTimerTask(), 500, 1000);// milisecond
		gameResultRestartTimer_ = new Timer();
		gameResultRestartTimer_.schedule(new GameRestartTask(), 15000);// milisecond
	}

	public class GameRestartTask extends TimerTask
	{
		@Override
		public void run()
		{
			// TimerTask.run executes on the Timer's own thread, so the view and room work is
			// posted to BaseHandler.
			BaseHandler.getInstance().post(new Runnable()
			{
				public void run()
				{
					// Cancels both timers so the countdown stops touching the Leave button once
					// the dialog is hidden.
					gameResultRestartTimer_.cancel();
					gameResultRestartUpdateTimer_.cancel();
					hideGameResultDialog();
					manager_.leaveGameRoom();
				}
			});
		}
	}

	public class UpdateRestartTimerTask extends TimerTask
	{
		/**
		 * Counts down from BaseConfig.RESTART_TIME_OUT; each posted update shows the current value
		 * and then decrements it.
		 */
		public int n = BaseConfig.RESTART_TIME_OUT;

		@Override
		public void run()
		{
			// Checked on the Timer thread, while the decrement happens in the posted Runnable.
			// Once n reaches zero no more updates are posted and the label keeps its last value,
			// e.g. "(1)".
			if (n > 0)
			{
				BaseHandler.getInstance().post(new Runnable()
				{
					public void run()
					{
						gameResultLeaveBtn_.setText(baseApp.getString(R.string.leave_room) + " (" + n-- + ")");
					}
				});
			}
		}
	}

}
