/*
 * Adds handlers to EventDict constants only while a BaseHandler instance exists; onDestroy clears
 * the handlers of every constant.
 */
package baseapp.gphone.main.handler;

import baseapp.gphone.main.BaseHandler;

public class HandlerEventRegistry {

	/**
	 * With no BaseHandler the handler is silently not added, and nothing is logged.
	 */
	public static void addHandler(EventDict event, EventHandler handler) {
		BaseHandler baseHandler = BaseHandler.getInstance();
		if (baseHandler != null) {
			event.addHandler(handler);
		}
	}
	
	public static void addHandlers(EventDict [] events, EventHandler handler) {
		BaseHandler baseHandler = BaseHandler.getInstance();
		if (baseHandler != null) {
			for (EventDict event : events) {
				event.addHandler(handler);
			}
		}
	}
	
	public static void onDestroy() {
		for (EventDict event : EventDict.values()) {
			event.removeAllHandlers();
		}
	}
	
}
