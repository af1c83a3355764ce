/*
 * Holds one alert dialog, built once at init and kept in SingletonMap, that tells the player a
 * reconnect is being tried. show, dismiss and setContent do not touch the dialog in place. Each
 * posts a Runnable to BaseHandler, so the dialog change happens when BaseHandler runs that
 * Runnable, not inside the caller.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.view.View;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.net.UserSocketState;

public class ReconnectDialog implements IBaseDialog {
	public Dialog mDialog;
	public Manager manager;
	public BaseApp baseApp;

	public static ReconnectDialog getInstance() {
		return (ReconnectDialog)
				SingletonMap.getInstance().get(ReconnectDialog.class);
	}
	
	@Override
	public void onDestroy() {
		// isShowing is checked as well, so destroy does nothing for a dialog that is not open.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	public static void init() {
		ReconnectDialog instance = new ReconnectDialog();
		SingletonMap.getInstance().set(instance);
		
	}
	
	private ReconnectDialog() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy,
				new EventHandler() {
					@Override
					public void onEvent(Object who, Object data) {
						onDestroy();
					}
				});
		
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		mDialog = StyledAlertDialog.create("Reconnect", "Try to reconnect...", baseApp);
		// The one button added here is labelled Cancel. It disconnects and then sets the socket
		// state to Will_Logout_Active; this listener does not dismiss the dialog itself.
		StyledAlertDialog.okButton(mDialog, baseApp.getString(R.string.cancel), new View.OnClickListener() {
			@Override public void onClick(View v) {
				manager.disconnect();
				manager.setUserSocketState(UserSocketState.Will_Logout_Active);
			}
		});
	}
	
	public void show() {
		BaseHandler.getInstance().post(new Runnable() {
			@Override public void run() {
				mDialog.show();
			}
		});
	}
	
	public void dismiss() {
		BaseHandler.getInstance().post(new Runnable() {
			@Override public void run() {
				mDialog.dismiss();
			}
		});
	}
	
	/**
	 * content is final so that the posted Runnable can read it when it runs later.
	 */
	public void setContent(final String content) {
		BaseHandler.getInstance().post(new Runnable() {
			@Override public void run() {
				StyledAlertDialog.setContent(mDialog, content);
			}
		});
	}
}
