/*
 * Builds one room from a server record already split into fields. The player counts come from
 * positions 4 and 5, and position 3 is not read. The state at position 8 must be a decimal
 * integer, or the constructor throws NumberFormatException.
 */
package baseapp.gphone.main.chat;

import baseapp.gphone.main.R;
import baseapp.gphone.main.helper.StringDict;

public class ChatRoom {

	public static final int RUNNING = 12293;
	public static final int DELETING = 12296;
	
	private String name;
	private String id;
	private String type;
	private String maxPlayerNum;
	private String currentPlayerNum;
	private String display;
	private String pw;
	private boolean hasPW;
	private int state;
	
	
	public ChatRoom(String[] fields) {
		
		//name
		this.name = fields[0];
		
		//id
		this.id = fields[1];
		
		//type
		this.type = fields[2];
		// An empty type is replaced by the localized chat-room label.
		if(this.type.equals("")) {
			this.type = StringDict.getString(R.string.chat_room);
		}
		
		//maxPlayerNum
		maxPlayerNum = fields[4];
		
		//currentPlayerNum
		currentPlayerNum = fields[5];
		
		//display
		display = fields[6];
		// The display text becomes the player count in brackets, so current "3" of max "8" gives
		// "[3/8]". getHost returns this text until setHost replaces it.
		display = "[" + currentPlayerNum + "/" + maxPlayerNum + "]";
		
		//hasPW
		if(fields[7].equals("y")) {
			hasPW = true;
		}else if(fields[7].equals("n")) {
			hasPW = false;
		}
		
		// state
		state = Integer.parseInt(fields[8]);
	}
	
	
	public boolean hasPW() {
		return hasPW;
	}
	
	public String getName() {
		return name;
	}
	
	public String getId() {
		return id;
	}
	
	public String getType() {
		return type;
	}
	
	public String getPW() {
		return pw;
	}
	
	public String getCurrentPlayerNumber(){
		return currentPlayerNum;
	}
	
	public String getMaxPlayerNumber(){
		return maxPlayerNum;
	}
	
	public void setHost(String mHost){
		display = mHost;
	}
	
	public String getHost(){
		return display;
	}
	
	public void setState(int mState)
	{
		state = mState;
	}
	
	public int getState()
	{
		return state;
	}
}
