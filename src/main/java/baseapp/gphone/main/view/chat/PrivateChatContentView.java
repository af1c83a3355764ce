/*
 * Runs the private-chat screen. The constructor binds widgets that are already in the activity
 * layout. Typed text is trimmed, stripped of tags and sent through the manager to
 * privateChatWithUid_. Received chats live in the inner adapter, grouped by the other party's uid,
 * and the list shows only the current partner's conversation, newest first. init() must run once,
 * after the layout is set, before anything calls getInstance(). show() and hide() switch
 * visibility and the tab highlights.
 */
package baseapp.gphone.main.view.chat;

import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.chat.ChatList;
import baseapp.gphone.main.data.ChatToClientData;
import baseapp.gphone.main.data.ChatToServerData;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.dialog.EmoHelpDialog;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.WebViewExt;

import java.util.Hashtable;

public class PrivateChatContentView implements IBaseView {

	/**
	 * Chooses both the conversation the adapter shows and the recipient of outgoing messages; null
	 * leaves the list empty. The list reflects a new value only after the adapter is notified.
	 */
	public String privateChatWithUid_ = null;
		
	/**
	 * Both singletons are fetched when the object is built, so BaseApp and Manager must exist
	 * before init() runs.
	 */
	public BaseApp baseApp = BaseApp.getInstance();
	public Manager manager = Manager.getInstance();

	/**
	 * views
	 */
	public View view;
	public EditText privateChatContentET_;
	public ListView privateChatContentLV_;
	public PrivateChatContentAdapter privateChatContentAdapter_;
	public Button privateChatEmoBtn_;	
	public Button privateChatContentSendBtn_;
	
	/**
	 * singleton initiation
	 */
	public static PrivateChatContentView getInstance() {
		// Returns the object that init() stored in SingletonMap, so init() has to be called first.
		return (PrivateChatContentView) SingletonMap.getInstance().get(PrivateChatContentView.class);
	}
	
	/**
	 * Looks up every widget by id on the activity, so the activity's content view must already
	 * contain these ids.
	 */
	private PrivateChatContentView() {
		
		view = baseApp.findViewById(R.id.privatechatcontentview);		
		privateChatContentET_ = (EditText) baseApp.findViewById(R.id.privatechatinput);
		privateChatContentET_.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Sends when the editor reports a key event, or on the IME "send" action.
						// Returning true consumes the event so the key is not handled again.
						if (event != null || actionId == EditorInfo.IME_ACTION_SEND) {
							String s = privateChatContentET_.getText().toString();
							// Trimming runs before tag removal, so "  <b>hi</b> " becomes "hi",
							// but "<b> hi</b>" keeps a leading space and becomes " hi".
							s = s.trim().replaceAll("\\<[^>]*>", "");
							// Input that is empty after stripping, such as "<br>", sends nothing
							// and is left in the field.
							if (!s.equals("")) {
								ChatToServerData toChat = new ChatToServerData();
								// The uid is null until a partner is chosen, and it is sent as-is.
								toChat.setField(ChatToServerData.TO_UID, privateChatWithUid_);
								toChat.setField(ChatToServerData.CONTENT, s);
								// The list is not changed here; rows appear only through addChat.
								manager.sendPrivateChat(toChat.getStrings());
								privateChatContentET_.setText("");
							}
							return true;
						}
						return false;
					}

				});
		
		privateChatContentLV_ = (ListView) baseApp.findViewById(R.id.privatechatcontentlist);
		// The adapter is created once and keeps all conversations for the life of this view.
		privateChatContentAdapter_ = new PrivateChatContentAdapter(baseApp);
		privateChatContentLV_.setAdapter(privateChatContentAdapter_);
		privateChatEmoBtn_ = (Button) baseApp.findViewById(R.id.privatechatemo);
		privateChatEmoBtn_.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EmoHelpDialog.getInstance().showEmoHelpDialog();
					}
				});
		privateChatContentSendBtn_ = (Button) baseApp.findViewById(R.id.privatechatsendbutton);
		// Repeats the editor-action send steps, so any change to filtering or addressing has to be
		// made in both places.
		privateChatContentSendBtn_.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String s = privateChatContentET_.getText().toString();
						s = s.trim().replaceAll("\\<[^>]*>", "");
						if (!s.equals("")) {
							ChatToServerData toChat = new ChatToServerData();
							toChat.setField(ChatToServerData.TO_UID, privateChatWithUid_);
							toChat.setField(ChatToServerData.CONTENT, s);
							manager.sendPrivateChat(toChat.getStrings());
							privateChatContentET_.setText("");
						}
					}
				});
		
	}
    
	/**
	 * Each call builds a new instance, attaches new listeners to the same widgets and replaces the
	 * registered one.
	 */
	public static void init() {
		PrivateChatContentView instance = new PrivateChatContentView();
		SingletonMap.getInstance().set(instance);
	}
	
	/**
	 * public functions
	 */
	@Override
	public void updateView() {
	}	
	
	@Override
	public void show() {
		// The tab highlights are updated before the panel becomes visible; hide() resets them
		// before hiding it.
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		viewWillHide();
		view.setVisibility(View.GONE);
	}

	@Override
	public void viewWillShow() {	
		// Uses MainChatView's private-chat tab button, so MainChatView must be initialised before
		// this view is shown or hidden.
		MainChatView.getInstance().privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked);
		TopBarView.getInstance().setChatBtnBackgroundResource(R.drawable.bar_on_chat_btn);
	}
	
	@Override
	public void viewWillHide() {
		MainChatView.getInstance().privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center);
		TopBarView.getInstance().setChatBtnBackgroundResource(R.drawable.bar_chat_btn);
	}

	@Override
	public void onDestroy() {
		
	}
	
	/**
	 * Adapter inner class
	 */
	public class PrivateChatContentAdapter extends BaseAdapter {
		
		public LayoutInflater inflater_;		
		/**
		 * Maps the other party's uid to that conversation's ChatList; a Hashtable, so null keys or
		 * values throw.
		 */
		public Hashtable<String, ChatList> chats_;
		public IAvatarDownloadListener avatarDownloadListener_;
		
		public PrivateChatContentAdapter(BaseApp context) {
			inflater_ = context.getLayoutInflater();
			chats_ = new Hashtable<String, ChatList>();
			avatarDownloadListener_ = new IAvatarDownloadListener() {
				@Override
				public void onAvatarDownloaded() {
					// Redraws the whole list whenever this listener fires, so every visible row
					// asks AvatarDepot for its avatar again.
					PrivateChatContentAdapter.this.notifyDataSetChanged();
				}
			};
		}
		
		/**
		 * Files the chat under the other party: the recipient for own messages, the sender otherwise.
		 */
		public void addChat(ChatToClientData data) {
			// FROM_UID is the sender and TO_UID the recipient. Own messages are filed under the
			// recipient and incoming ones under the sender, so each list holds one conversation in
			// both directions.
			if (data.getField(ChatToClientData.FROM_UID)
					.equals(manager.getMyProfile().getField(MyProfileData.UID))) {
				// For example, with my uid "u1", a message u1→u2 and a message u2→u1 both go into
				// the list under "u2"; one from sender "console" goes under "console".
				if (chats_.get(data.getField(ChatToClientData.TO_UID)) == null)
					chats_.put(data.getField(ChatToClientData.TO_UID), new ChatList());					
				chats_.get(data.getField(ChatToClientData.TO_UID)).addChat(data);
			} else {
				if (chats_.get(data.getField(ChatToClientData.FROM_UID)) == null)
					chats_.put(data.getField(ChatToClientData.FROM_UID), new ChatList());					
				chats_.get(data.getField(ChatToClientData.FROM_UID)).addChat(data);
			}
			
			// Notifies on every message, even one filed under a partner who is not on screen.
			notifyDataSetChanged();
		}
		
		public void clear() {
			// Drops every conversation, not just the one on screen.
			chats_.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			int count = 0;
			// A partner with no ChatList yet makes chats_.get return null, and the catch turns the
			// resulting exception into a count of 0.
			try {
				if (privateChatWithUid_ == null)
					count = 0;
				else
					count = chats_.get(privateChatWithUid_).getSize();
			} catch (Exception e) {
				count = 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns an OnlineUserData built from the message at that index, or null for messages
			// from "console" or "system". The index is read directly, so callers pass a list index
			// rather than a screen position.
			OnlineUserData data = null;
			if (privateChatWithUid_ != null) {
				ChatList currentChat = chats_.get(privateChatWithUid_);
				if (!currentChat.get(position).getField(ChatToClientData.FROM_UID).equals("console")
						&& !currentChat.get(position).getField(ChatToClientData.FROM_UID).equals("system"))
					data = OnlineUserData.convertFromChatToClientData(currentChat.get(position));
			}
			return data;
		}

		@Override
		public long getItemId(int position) {
			// Ids are the screen positions, so they change as new messages arrive.
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {					
			ChatList data = chats_.get(privateChatWithUid_);			
			if (data == null)
				return convertView;
			// newest chat first
			int position = data.getSize() - pos - 1;
			
			// Picks one of two row layouts: one with a WebView avatar, one with a bitmap avatar.
			// Everything else in the row is filled the same way.
			if (BaseConfig.WEB_AVATAR_ENABLED) {
				WebViewExt avatarWV;
				
				if (convertView == null) {
					convertView = inflater_.inflate(R.layout.single_chat_web, null);
					avatarWV = (WebViewExt) convertView.findViewById(R.id.chat_ava);
					// The avatar page loads only when a row is inflated; recycled rows keep the
					// loaded page and just call setAvatar on it.
					avatarWV.loadJSandURL(null, "file:///android_asset/AvatarView.html");
				} else {				
					avatarWV = (WebViewExt) convertView.findViewById(R.id.chat_ava);
				}
				// The tag carries getItem's result for the click listener shared from
				// ChatRoomView, and it is null on console and system rows.
				convertView.setTag(getItem(position));
				convertView.setOnClickListener(ChatRoomView.getInstance().chatBarOnItemClickListener_);
				
				// A recycled row may switch between console and chat, so both branches set the
				// visibility of both panels.
				View consoleView = convertView.findViewById(R.id.chat_console);
				View chatView = convertView.findViewById(R.id.chat_chat);
				// Rows whose DISPLAY is "!console" show only the console panel, styled with power
				// level 99. All other rows show the normal chat panel.
				if (data.get(position).getField(ChatToClientData.DISPLAY).equals("!console")) {
					consoleView.setVisibility(View.VISIBLE);
					chatView.setVisibility(View.GONE);
					(convertView.findViewById(R.id.chat_console)).setBackgroundResource(BaseConfig.BG_SINGLE_CONSOLE);
					TextView content = (TextView) convertView.findViewById(R.id.chat_console_text);
					content.setText(Html.fromHtml(UserPower
							.styleContent(99, data.get(position).getField(ChatToClientData.CONTENT))));
				} else {
					consoleView.setVisibility(View.GONE);
					chatView.setVisibility(View.VISIBLE);
					TextView content = (TextView) convertView.findViewById(R.id.chat_content);
					View bg = convertView.findViewById(R.id.chat_bg);
					TextView name = (TextView) convertView.findViewById(R.id.chat_name);
					ImageView game = (ImageView) convertView.findViewById(R.id.chat_game_icon);
					TextView coin = (TextView) convertView.findViewById(R.id.chat_coin);
					TextView pop = (TextView) convertView.findViewById(R.id.chat_pop);
																
					ChatToClientData chatData = data.get(position);
										
					// The URL is escaped into a quoted JavaScript literal before it goes into the
					// javascript: URL.
					avatarWV.loadUrl("javascript:setAvatar(" + toJsStringLiteral(D.getAvatarURL(chatData.getField(ChatToClientData.AVATAR))) 
							+ ")");
					
					name.setText(Html.fromHtml(chatData.getField(ChatToClientData.DISPLAY)));
					game.setImageResource(D.getGameIconByGid(chatData.getField(ChatToClientData.GAME)));
					coin.setText(chatData.getField(ChatToClientData.COIN));
					pop.setText(chatData.getField(ChatToClientData.POP));
					bg.setBackgroundResource(D.getChatBgByPower(chatData.getField(ChatToClientData.POWER)));
					// The POWER field must be an integer string, because Integer.parseInt throws on
					// anything else and the row fails to draw.
					content.setText(EmoDepot.getInstance().convertEmoToSpanned(chatData.getField(ChatToClientData.POWER), chatData.getField(ChatToClientData.CONTENT)));					
				}
			} else
			{
				if (convertView == null)
					convertView = inflater_.inflate(R.layout.single_chat, null);
				// Same tagging and shared click listener as the WebView layout.
				convertView.setTag(getItem(position));
				convertView.setOnClickListener(ChatRoomView.getInstance().chatBarOnItemClickListener_);
				
				View consoleView = convertView.findViewById(R.id.chat_console);
				View chatView = convertView.findViewById(R.id.chat_chat);
				if (data.get(position).getField(ChatToClientData.DISPLAY).equals("!console")) {
					consoleView.setVisibility(View.VISIBLE);
					chatView.setVisibility(View.GONE);
					(convertView.findViewById(R.id.chat_console)).setBackgroundResource(BaseConfig.BG_SINGLE_CONSOLE);
					TextView content = (TextView) convertView.findViewById(R.id.chat_console_text);
					content.setText(Html.fromHtml(UserPower
							.styleContent(99, data.get(position).getField(ChatToClientData.CONTENT))));
				} else {
					consoleView.setVisibility(View.GONE);
					chatView.setVisibility(View.VISIBLE);
					TextView content = (TextView) convertView.findViewById(R.id.chat_content);
					View bg = convertView.findViewById(R.id.chat_bg);
					TextView name = (TextView) convertView.findViewById(R.id.chat_name);
					ImageView game = (ImageView) convertView.findViewById(R.id.chat_game_icon);
					TextView coin = (TextView) convertView.findViewById(R.id.chat_coin);
					TextView pop = (TextView) convertView.findViewById(R.id.chat_pop);
					ImageView avatarIV = (ImageView) convertView.findViewById(R.id.chat_ava);
												
					ChatToClientData chatData = data.get(position);
					/**
					 * avatar get
					 */
					avatarIV.setImageBitmap(
							AvatarDepot.getInstance().getAvatarAsync(
									chatData.getField(ChatToClientData.AVATAR), avatarDownloadListener_));
					
					name.setText(Html.fromHtml(chatData.getField(ChatToClientData.DISPLAY)));
					game.setImageResource(D.getGameIconByGid(chatData.getField(ChatToClientData.GAME)));
					coin.setText(chatData.getField(ChatToClientData.COIN));
					pop.setText(chatData.getField(ChatToClientData.POP));
					bg.setBackgroundResource(D.getChatBgByPower(chatData.getField(ChatToClientData.POWER)));
					content.setText(EmoDepot.getInstance().convertEmoToSpanned(chatData.getField(ChatToClientData.POWER), chatData.getField(ChatToClientData.CONTENT)));					
				}				
			}
							
			return convertView;
		}
		
		private String toJsStringLiteral(String value) {
			String text = String.valueOf(value);
			StringBuilder sb = new StringBuilder(text.length() + 2);
			sb.append('"');
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if ((c < 128 && Character.isLetterOrDigit(c)) || ".:/_-".indexOf(c) >= 0) {
					sb.append(c);
				} else {
					String hex = Integer.toHexString(c);
					sb.append("\\u");
					// Pads the hex to four digits; a char is at most 0xFFFF, so no more than four
					// are needed.
					for (int j = hex.length(); j < 4; j++)
						sb.append('0');
					sb.append(hex);
				}
			}
			sb.append('"');
			return sb.toString();
		}
		
	}

}
