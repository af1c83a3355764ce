/*
 * Holds one game room parsed from a token array, with its name, id, type, player counts, host
 * display text, password flag and numeric state, and maps that state to a short label for display.
 */
package baseapp.gphone.main.game;

public class BaseGameRoom
{

	protected String id_;
	protected String name_;
	protected String pw_;
	protected String roomTypeString;
	protected String maxPlayerNum_;
	protected String currentPlayerNum_;
	protected String display_;
	protected int state_;
	protected boolean hasPW_;
	protected boolean isTimeDelay;
	protected int matchTimerId;
	protected int turnTimerId;
	
	/**
	 * Expects at least nine tokens in this order: name, id and type at indices 0 to 2, then max
	 * players, current players and host display at 4 to 6, the password flag at 7 and the state at
	 * 8. Index 3 is not read. A state token that is not an integer throws NumberFormatException.
	 */
	public BaseGameRoom(String[] tokens) {
		name_ = tokens[0];
		id_ = tokens[1];
		roomTypeString = tokens[2];
		maxPlayerNum_ = tokens[4];
		currentPlayerNum_ = tokens[5];
		display_ = tokens[6];
		// Only "y" and "n" set the flag; any other value leaves it at its default of false.
		if (tokens[7].equals("y")) {
			hasPW_ = true;
		} else if (tokens[7].equals("n")) {
			hasPW_ = false;
		}
		state_ = Integer.parseInt(tokens[8]);
	}
	
	public String getRoomStateString() {
		// A state that matches none of the five constants yields an empty string. QUIT and OVER
		// both read as "Ending".
		String str = "";
		switch (state_) {
			case WAITING:
				str = "Waiting";
				break;
			case STARTED:
				str = "Gaming";
				break;
			case READY:
				str = "Ready";
				break;
			case QUIT:
				str = "Ending";
				break;
			case OVER:
				str = "Ending";
				break;
		}
		return str;
	}
	
	public boolean hasPW() {
		return hasPW_;
	}
	public String getName() { return name_; }
	public String getId() { return id_; }
	public String getType() { return roomTypeString; }
	public String getPW() { return pw_; }
	public String getCurrentPlayerNumber() { return currentPlayerNum_; }
	public String getMaxPlayerNumber() { return maxPlayerNum_; }
	
	public void setHost(String mHost) {
		this.display_ = mHost;
	}

	public boolean getIsTimeDelay() {
		return isTimeDelay;
	}

	public String getHost() {
		return display_;
	}

	public final static int WAITING = 12288;
	public final static int STARTED = 12293;
	public final static int READY = 12291;
	public final static int QUIT = 12295;
	public final static int OVER = 12297;

	public void setState(int mState) {
		this.state_ = mState;
	}

	public int getState() {
		return state_;
	}
}
