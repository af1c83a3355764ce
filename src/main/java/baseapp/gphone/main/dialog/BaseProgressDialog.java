/*
 * Shows one app-wide progress dialog and dismisses it by itself after 20 seconds. The dialog and
 * its timer live in static fields, and showProgressDialog hides any earlier pair first, so only
 * one of each is kept. The timer's thread hands the dismissal to BaseHandler, and init registers a
 * hook that hides the dialog when the activity is destroyed.
 */
package baseapp.gphone.main.dialog;

import android.app.ProgressDialog;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.D;

import java.util.Timer;
import java.util.TimerTask;

public class BaseProgressDialog {

    private static ProgressDialog instance;
    private static Timer timer;

    public static class DismissDialogTask extends TimerTask {

    	@Override
    	public void run() {
    		// TimerTask runs on the Timer's own thread, so the hide is posted through BaseHandler
    		// instead of touching the dialog directly.
    		BaseHandler.getInstance().post(new Runnable() {
    			public void run() {
    				hideProgressDialog();
    			}
    		});
    	}

    }

    public static void showProgressDialog(String title, String content) {
    	// Dismisses the previous dialog and cancels its pending timer, so a stale timeout cannot
    	// close the new dialog early.
    	hideProgressDialog();
    	instance = ProgressDialog.show(BaseApp.getInstance(), "", content);
		timer = new Timer();
		
		// dismiss automatically after 20 seconds
    	timer.schedule(new DismissDialogTask(), 20000);
    }

    public static void hideProgressDialog() {
		if (instance != null) {
			instance.dismiss();
			D.e("DISMISS!!!!", "");
			instance = null;
		}
		if(timer != null) { 
			D.e("cancel!!!!", "");
			timer.cancel();
			timer = null;
		}
    } 
    
    public static void init() {
    	HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				hideProgressDialog();
			}
		});
    }
}
