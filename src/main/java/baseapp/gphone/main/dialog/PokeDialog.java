/*
 * Shows a full-screen, non-cancelable poke prompt for the UID set through setPokerUID, and runs a
 * one-second countdown in an AsyncTask while the prompt is open. init must run first: it builds
 * the single instance, stores it in SingletonMap for getInstance, and registers the static timeout
 * handler. The yes button cancels the countdown, and the task's onCancelled then sends the "yes"
 * reply. If the countdown runs out, onPostExecute raises PokeTimerUpdateTaskOnPostExecute, and the
 * registered handler replies "no", leaves the game room and closes the prompt. The no button first
 * asks for confirmation before replying "no" and leaving.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.net.MsgDict;
import baseapp.gphone.main.util.EmoDepot;

import java.lang.ref.WeakReference;

public class PokeDialog implements IBaseDialog{
	private String uidOfPoker;
	private Button pokeYesBtn_, pokeNoBtn_;
	/**
	 * Null until the first showPokeDialog and set back to null by stopPokeTimer; startPokeTimer
	 * only replaces it when no countdown is running, so at most one countdown runs through this
	 * field.
	 */
	private PokeTimerUpdateTask pokeTimerUpdateTask;
	private Dialog mDialog;
	
	public static PokeDialog getInstance() {
		return (PokeDialog)SingletonMap.getInstance().get(PokeDialog.class);
	}
	
	@Override public void onDestroy() {
		if (mDialog!=null) mDialog.dismiss();
	}

	public static void init() {
		PokeDialog instance = new PokeDialog();
		SingletonMap.getInstance().set(instance);
		registerHandlerEvents();
	}

	public PokeDialog() {
		// Registered per instance, so each constructed PokeDialog adds its own destroy handler.
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				onDestroy();
			}
		});
		
		final BaseApp baseApp = BaseApp.getInstance();
		final Manager manager = Manager.getInstance();
		
		mDialog = new Dialog(baseApp,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.poke_dialog);
		mDialog.findViewById(R.id.poke_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
		mDialog.setCancelable(false);
		mDialog.setTitle(baseApp.getString(R.string.poke));

		pokeYesBtn_ = (Button) mDialog.findViewById(R.id.poke_yes);
		pokeYesBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopPokeTimer();
				mDialog.dismiss();
			}
		});
		pokeNoBtn_ = (Button) mDialog.findViewById(R.id.poke_no);
		// Starts disabled; during the countdown its text also shows the seconds left, written by
		// onProgressUpdate.
		pokeNoBtn_.setEnabled(false);
		pokeNoBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirm handler holds Manager only weakly; if it has been collected, no
				// reply is sent and no room is left, but the confirm dialog still closes.
				final WeakReference<Manager> refManager = new  WeakReference<Manager>(manager);
				final Dialog dlg = StyledConfirmDialog.create(
						StringDict.getString(R.string.leave_room),
						StringDict.getString(R.string.leave_room_confirm), baseApp);
				StyledConfirmDialog.yesButton(
						dlg,
						EmoDepot.getInstance().getSysImageString(
								"{check}" + StringDict.getString(R.string.yes)),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Manager m = refManager.get();
								if (m != null) {
									// Reads uidOfPoker at click time, so it uses the latest value
									// from setPokerUID.
									m.pokeResponse(uidOfPoker, "no");
									BaseProgressDialog.showProgressDialog(
											StringDict.getString(R.string.leave_room),
											StringDict.getString(R.string.leaving_room));

									m.leaveGameRoom();
								}
								dlg.dismiss();
							}
						});
				StyledConfirmDialog.noButton(
						dlg,
						EmoDepot.getInstance().getSysImageString(
								"{close}" + StringDict.getString(R.string.no)),
						null);
				dlg.show();
			}
		});
	}

	public void setPokerUID(String uid) {
		this.uidOfPoker = uid;
	}

	public String getPokerUID() {
		return this.uidOfPoker;
	}
	
	public void dismissPokeDialog() {
		mDialog.dismiss();
	}

	public void showPokeDialog() {
		// Showing again while a countdown is still running keeps that countdown instead of
		// restarting it.
		mDialog.show();
		startPokeTimer();
	}
	
	private void startPokeTimer() {
		// A task that finished, by time-out or cancel, is replaced by a new countdown.
		if (pokeTimerUpdateTask==null || pokeTimerUpdateTask.isCancelled()
				|| pokeTimerUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
			pokeTimerUpdateTask = new PokeTimerUpdateTask();
			pokeTimerUpdateTask.execute((Object[]) null);
		}
	}
	
	private void stopPokeTimer() {
		if (pokeTimerUpdateTask!=null) {
			// cancel(true) interrupts the sleep in doInBackground; AsyncTask then calls
			// onCancelled instead of onPostExecute, and that is where the "yes" reply is sent.
			pokeTimerUpdateTask.cancel(true);
			pokeTimerUpdateTask=null;
		}
	}
	
	public class PokeTimerUpdateTask extends AsyncTask<Object, Integer, Boolean> {
		private WeakReference<Manager> refManager = new WeakReference<Manager>(Manager.getInstance());
		
		@Override
		protected void onCancelled() {
			Manager manager = refManager.get();
			if (manager == null) return;
			
			// In this class, a task is only cancelled through stopPokeTimer from the yes button,
			// so this reply follows that click.
			manager.pokeResponse(uidOfPoker, "yes");
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			HandlerEventInvoker.execute(EventDict.PokeTimerUpdateTaskOnPostExecute, this, result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			pokeNoBtn_.setText(StringDict.getString(R.string.poke_no)
					+ "(" + values[0] + ")");
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// The value is published before each one-second sleep and decremented after it. With
			// POKE_TIME_OUT = 3 the button shows 3, 2, 1, 0, and false is returned after about
			// four seconds.
			int i = BaseConfig.POKE_TIME_OUT;

			while (!isCancelled()) {
				publishProgress(i);
				// An interrupt from cancel(true) ends the loop; the true result is not delivered
				// because a cancelled task gets onCancelled.
				try { Thread.sleep(1000); } catch (InterruptedException e) { break; };
				if (--i<0) return false;
			}

			return true;
		}
	}
	
	public static void registerHandlerEvents() {
		HandlerEventRegistry.addHandler(EventDict.PokeTimerUpdateTaskOnPostExecute, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				Boolean result = (Boolean)data;
				// Only a false result, the timeout, is acted on; a true result does nothing here.
				if (!result) {
					// Shown in the chat list as a console line, with a "console" tag and text.
					BaseHandler.getInstance().notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {
							"console", StringDict.getString(R.string.poke_done_lose_game) });
					
					Manager manager = Manager.getInstance();
					// The handler is static and has no instance of its own, so the UID is read
					// from the singleton.
					manager.pokeResponse(PokeDialog.getInstance().getPokerUID(), "no");
					BaseProgressDialog.showProgressDialog(StringDict.getString(R.string.leave_room),
							StringDict.getString(R.string.leaving_room));
					manager.leaveGameRoom();

					PokeDialog.getInstance().dismissPokeDialog();
				}
			}
		});
	}
}
