/*
 * Fires EventDict events in two ways. execute runs the handlers at once on the calling thread.
 * post and postDelayed wrap the event in a Runnable and hand it to the BaseHandler singleton, to
 * run now or after the given delay. who and data pass through unchanged to every handler.
 */
package baseapp.gphone.main.handler;

import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.util.D;

public class HandlerEventInvoker {

	public static void postDelayed(EventDict event, long delay) {
		postDelayed(event, delay, null, null);
	}

	public static void post(EventDict event) {
		post(event, null, null);
	}

	/**
	 * When BaseHandler.getInstance() returns null, the event is only logged and dropped; none of
	 * its handlers run.
	 */
	public static void post(EventDict event, Object who, Object data) {
		BaseHandler baseHandler = BaseHandler.getInstance();
		if (baseHandler != null) {
			baseHandler.post(event.getRunnable(who, data));
		} else {
			D.e("HandlerEventInvoker", "Ignore post " + event.toString());
		}
	}

	public static void postDelayed(EventDict event, long delay,
			Object who, Object data) {
		BaseHandler baseHandler = BaseHandler.getInstance();
		if (baseHandler != null) {
			baseHandler.postDelayed(event.getRunnable(who, data), delay);
		} else {
			D.e("HandlerEventInvoker", "Ignore execute " + event.toString());
		}
	}

	public static void execute(EventDict event) {
		execute(event, null, null);
	}

	/**
	 * Needs no BaseHandler, so it works even when post would drop the event.
	 */
	public static void execute(EventDict event, Object who, Object data) {
		event.handleAll(who, data);
	}
}
