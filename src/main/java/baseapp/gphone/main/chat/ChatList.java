/*
 * Keeps a bounded history of received chat messages in arrival order. Every access locks the list
 * itself, so adding, clearing and reading may come from different threads.
 */
package baseapp.gphone.main.chat;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.data.ChatToClientData;

import java.util.LinkedList;

public class ChatList 
{
	LinkedList<ChatToClientData> chats_;
	
	public ChatList()
	{
		chats_ = new LinkedList<ChatToClientData>();
	}
	
	public int getSize()
	{
		if (chats_ == null) return 0;
		int count = 0;
		synchronized(chats_) { 
			count = chats_.size(); 
		}
		return count;
	}
	
	public void addChat(ChatToClientData data) 
	{
		synchronized(chats_) 
		{
			// keep at most 100 chats, dropping the oldest
			if (chats_.size() >= BaseConfig.MAX_CHAT_RECORDS) chats_.removeFirst();
			chats_.add(data);
		}
	}

	public void clear() 
	{
		synchronized(chats_) { chats_.clear(); }
	}
	
	public ChatToClientData get(int where) 
	{
		synchronized(chats_) {
			// getSize takes the same lock again, which Java allows for the thread that already
			// holds it. Positions out of range give null instead of throwing.
			if (where < 0 || where >= getSize()) return null;
			return chats_.get(where);
		}
	}
}
