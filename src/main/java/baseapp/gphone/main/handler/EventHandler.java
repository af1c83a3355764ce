/*
 * Listener that an EventDict constant calls with the sender and payload.
 */
package baseapp.gphone.main.handler;

public interface EventHandler {

	public void onEvent(Object who, Object data);
	
}
