package baseapp.gphone.main.util;

import android.os.Message;

/**
 * A message callback the app layer supplies; it is called directly, never posted.
 */
public abstract class CustomMsgHandler {
	/**
	 * Runs on whatever thread calls it; unlike android.os.Handler, it has no Looper of its own.
	 */
	public abstract void handleMessage(Message msg);
}
