/*
 * Tracks the next expected message id, counting up and wrapping past MAX back to 0.
 */
package baseapp.gphone.main.net;

public class MsgId {
	private int id_;
	public static final int MAX = 999;
	
	public MsgId(int startId) {
		id_ = startId;
	}
	
	public int expectedId() {
		return id_;
	}
	
	public void setId(int newId) {
		id_ = newId;
	}
	
	/**
	 * Example: 999 becomes 1000, which exceeds MAX, so it resets to 0.
	 */
	public void toNextId() {
		++id_;
		if (id_ > MAX) {
			id_ = 0;
		}
	}
}
