package baseapp.gphone.main.handler;

import java.util.LinkedList;

/**
 * Handlers run in the order they were added. Adding the same handler twice makes it run twice.
 */
public class EventHandlerList {
	
	private LinkedList<EventHandler> mHandlers;

	public EventHandlerList() {
		mHandlers = new LinkedList<EventHandler>();
	}

	public void add(EventHandler handler) {
		synchronized (mHandlers) {
			mHandlers.add(handler);
		}
	}

	/**
	 * The lock is held while handlers run. A handler that adds to or clears this same list from
	 * another thread waits until the loop ends; on the same thread, the change takes effect from
	 * the next event.
	 */
	public void handleAll(Object who, Object data) {
		synchronized (mHandlers) {
			for (EventHandler handler : new LinkedList<EventHandler>(mHandlers)) {
				handler.onEvent(who, data);
			}
		}
	}
	
	public void removeAll() {
		synchronized (mHandlers) {
			mHandlers.clear();
		}
	}
}
