/*
 * Drives the public chat room screen, binding the input box, the emoticon help, send and exit
 * buttons, and the chat list found in the main activity's layout. Typed text is trimmed and
 * stripped of anything between angle brackets. It is then sent through the Manager at most once
 * every five seconds, with the time of the last send kept in one field shared by both send paths.
 * Incoming chats go into the inner adapter, which draws them last-added first as console, emoticon
 * or user rows, and marks the chat tab unread while another stage is showing. Tapping a user row
 * fills and opens the player dialog from that row's data.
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
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.EmoHelpDialog;
import baseapp.gphone.main.dialog.PlayerDialog;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.view.BottomTabView;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.WebViewExt;

public class ChatRoomView implements IBaseView {

	/**
	 * Time in milliseconds of the last accepted send, shared by the keyboard action and the send
	 * button so both keep one five-second gap; it starts at 0, so the first send passes the check.
	 */
	public long lastChatSentTime_;
	
	public BaseApp baseApp;
	public Manager manager;
	
	/**
	 * Looks the instance up in SingletonMap by class, so init must have stored it beforehand.
	 */
	public static ChatRoomView getInstance() {
		return (ChatRoomView) SingletonMap.getInstance().get(
				ChatRoomView.class);
	}

	/**
	 * The constructor looks its widgets up through BaseApp, so the chat room views must already be
	 * in the activity's layout when this runs.
	 */
	public static void init() {
		ChatRoomView cv = new ChatRoomView();
		SingletonMap.getInstance().set(cv);
	}
	
	public View view;
	public TextView chatRoomTitleTV_;
	public EditText chatRoomChatET_;
	public Button chatRoomChatEmoBtn_;
	public Button chatRoomChatSendBtn_;
	public Button chatRoomChatExitBtn_;
	public ListView chatRoomChatLV_;
	public ChatRoomChatListAdapter chatRoomChatListAdapter_;
	
	private ChatRoomView() {
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		view = baseApp.findViewById(R.id.chat_room_view);
		chatRoomTitleTV_ = (TextView) baseApp.findViewById(R.id.chatroom_title);
		chatRoomChatET_ = (EditText) baseApp.findViewById(R.id.chatroom_chatinput);
		chatRoomChatET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {				
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Sends on any non-null key event or on the IME send action; returning true
				// consumes the event even when the text is empty or the throttle blocks it.
				if((keyEvent != null) || (i == EditorInfo.IME_ACTION_SEND)) {
					String contentS = chatRoomChatET_.getText().toString();
					contentS = contentS.trim();
					// Removes each span from a less-than sign to the next greater-than sign, so
					// "hi <b>you</b>" becomes "hi you"; the trim runs first, so whitespace left
					// beside a removed tag stays.
					contentS = contentS.replaceAll("\\<[^>]*>","");
					if(!contentS.equals("")) {
						long now = System.currentTimeMillis();
						// Five-second throttle: with a last send at 10000 ms, a try at 14000 gives
						// 4000, which is not above 5000, and shows the toast, while a try at 15001
						// goes out.
						if(now - lastChatSentTime_ > 5000L) {
							ChatToServerData chatSD = new ChatToServerData();
							chatSD.setField(ChatToServerData.CONTENT, contentS);
							manager.sendPublicChat(chatSD.getStrings());
							lastChatSentTime_ = System.currentTimeMillis();
							chatRoomChatET_.setText("");
						} else {
							// Fills the [x] placeholder of the string resource with the same five
							// seconds used in the check.
							baseApp.toastS(baseApp.getString(R.string.cannot_send_chat_in_sec).replace("[x]", "5"));
						}
					}
					return true;
				} else {
					return false;
				}
			}
		});
		chatRoomChatEmoBtn_ = (Button) baseApp.findViewById(R.id.chatroom_chatemo);
		chatRoomChatEmoBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmoHelpDialog.getInstance().showEmoHelpDialog();
			}
		});
		chatRoomChatSendBtn_ = (Button) baseApp.findViewById(R.id.chatroom_sendbutton);
		chatRoomChatSendBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String contentS = chatRoomChatET_.getText().toString();
				contentS = contentS.trim();
				contentS = contentS.replaceAll("\\<[^>]*>","");
				// The same send steps as the keyboard path, except that here an empty or tag-only
				// message also clears the box.
				if(!contentS.equals("")) {
					long now = System.currentTimeMillis();
					if(now - lastChatSentTime_ > 5000L) {
						ChatToServerData chatSD = new ChatToServerData();
						chatSD.setField(ChatToServerData.CONTENT, contentS);
						manager.sendPublicChat(chatSD.getStrings());
						lastChatSentTime_ = System.currentTimeMillis();
						chatRoomChatET_.setText("");
					} else {
						baseApp.toastS(baseApp.getString(R.string.cannot_send_chat_in_sec).replace("[x]", "5"));
					}
				} else {
					chatRoomChatET_.setText("");
				}
			}
		});
		chatRoomChatExitBtn_ = (Button) baseApp.findViewById(R.id.chatroom_exitbutton);
		chatRoomChatExitBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				manager.leaveChatRoom();
			}
		});
		chatRoomChatLV_ = (ListView) baseApp.findViewById(R.id.chatroom_chatlist);
		chatRoomChatListAdapter_ = new ChatRoomChatListAdapter(baseApp);
		chatRoomChatLV_.setAdapter(chatRoomChatListAdapter_);
	}
	
	/**
	 * Quotes a value as a JavaScript string literal for loadUrl: letters, digits and / : . _ -
	 * pass through and every other char becomes a backslash-u escape, so quotes, parentheses and
	 * spaces cannot end the literal. A null value becomes the word null in quotes through
	 * String.valueOf.
	 */
	private static String toJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '/' || c == ':' || c == '.' || c == '_' || c == '-') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// Integer.toHexString gives one to four lowercase digits for a char, so zeros pad
				// it to exactly four: a space (0x20) gives 0020 and an e with acute accent (0xE9)
				// gives 00e9 after the backslash-u.
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('"');
		return sb.toString();
	}
	
	/**
	 * Shared by every chat row. The tag comes from getItem and is null for console and emo rows,
	 * so taps on those do nothing; users whose POWER is at least SUPER_ADMIN open no dialog
	 * either. POWER is read with Integer.parseInt, so a non-numeric value throws here.
	 */
	public View.OnClickListener chatBarOnItemClickListener_ = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			PlayerDialog playerDialog = PlayerDialog.getInstance();
			playerDialog.selectedPlayer_ = (OnlineUserData) view.getTag();
			if (playerDialog.selectedPlayer_ != null) {
				if(!UserPower.equalsOrLargerThanRole(Integer.parseInt(playerDialog.selectedPlayer_.getField(OnlineUserData.POWER)), UserPower.SUPER_ADMIN)) {
					if(BaseConfig.WEB_AVATAR_ENABLED) {
						// The avatar URL goes through toJsString so it reaches the page's
						// setAvatar call as one quoted argument.
						PlayerDialog.getInstance().playerAvaWV_.loadUrl("javascript:setAvatar(" + toJsString(D.getAvatarURL(playerDialog.selectedPlayer_.getField(OnlineUserData.AVATAR))) + ")");
					} else {
						// No download listener is passed, so the dialog shows whatever
						// getAvatarAsync returns at this moment.
						PlayerDialog.getInstance().playerAvaIV_.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(
								playerDialog.selectedPlayer_.getField(OnlineUserData.AVATAR),
								null));
					}
					PlayerDialog.getInstance().playerDispTV_.setText(playerDialog.selectedPlayer_
							.getField(OnlineUserData.DISPLAY) + " (" + playerDialog.selectedPlayer_.getField(OnlineUserData.UID) + ")");
					PlayerDialog.getInstance().mDialog.show();
				}
			}
		}
	};
	
	/**
	 * Backs the chat ListView with a ChatList; rows are recycled between kinds, so getView sets
	 * the visibility of both layouts on every call.
	 */
	public class ChatRoomChatListAdapter extends BaseAdapter {
		public LayoutInflater inflater_;
		public ChatList chats_;

		public ChatRoomChatListAdapter(BaseApp context) {
			this.inflater_ = LayoutInflater.from(context);
			chats_ = new ChatList();
			// Redraws the list when an avatar arrives, so rows bound before their avatar was
			// available are bound again.
			avatarDownloadListener_ =new IAvatarDownloadListener() {
				@Override
				public void onAvatarDownloaded() {
					notifyDataSetChanged();
				}
			};
		}

		public void addChat(String[] chat) {
			chats_.addChat(new ChatToClientData(chat));
			// Swaps in the unread tab icon only when a chat room exists and another stage is on
			// screen; viewWillShow later puts the active icon back.
			if(manager.viewStage != ViewStage.STAGE_CHAT_ROOM &&
					manager.chatRoom != null) {
				BottomTabView.getInstance().setChatBtnBackgroundResource(R.drawable.tab_chat_unread_btn);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Empties the stored chats and redraws, leaving the list with no rows.
		 */
		public void clear() {
			chats_.clear();
			notifyDataSetChanged();
		}
	
		@Override
		public int getCount() {
			return chats_.getSize();
		}

		@Override
		public Object getItem(int position) {
			// Console and emo rows map to null, which the click listener treats as no player.
			if(chats_.get(position).getField(ChatToClientData.FROM_UID).equals("console") ||
					chats_.get(position).getField(ChatToClientData.FROM_UID).equals("emo")) {
				return null;
			}
			return OnlineUserData.convertFromChatToClientData(chats_.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public IAvatarDownloadListener avatarDownloadListener_;
	
		@Override
		public View getView(int positionReverse, View convertView, ViewGroup parent) {

			// Rows are shown in reverse order, newest chat on top
			final int position = chats_.getSize() - positionReverse - 1;
			// With 10 chats, list row 0 shows chat 9 and row 9 shows chat 0. The web branch loads
			// AvatarView.html only when a row is first inflated; recycled rows keep that page and
			// just call setAvatar again.
			if(BaseConfig.WEB_AVATAR_ENABLED) {
				WebViewExt avaWV;
				if (convertView == null) {
					convertView = inflater_.inflate(R.layout.single_chat_web, null);
					avaWV = (WebViewExt) convertView.findViewById(R.id.chat_ava);
					avaWV.loadJSandURL(null, "file:///android_asset/AvatarView.html");
				} else {
					avaWV = (WebViewExt) convertView.findViewById(R.id.chat_ava);
				}
				// Tag and listener are set on each bind, since a recycled row may have held
				// another chat.
				convertView.setTag(getItem(position));
				convertView.setOnClickListener(chatBarOnItemClickListener_);
				View consoleLayout = convertView.findViewById(R.id.chat_console);
				View chatLayout = convertView.findViewById(R.id.chat_chat);
				// Console and emo rows differ only in their background; both render the content as
				// HTML after UserPower.styleContent.
				if (chats_.get(position).getField(ChatToClientData.FROM_UID).equals("console")) {
					consoleLayout.setVisibility(View.VISIBLE);
					chatLayout.setVisibility(View.GONE);
					convertView.findViewById(R.id.chat_console)
							.setBackgroundResource(BaseConfig.BG_SINGLE_CONSOLE);
					TextView consoleTV = (TextView) convertView
							.findViewById(R.id.chat_console_text);
					consoleTV.setText(Html.fromHtml(UserPower.styleContent(99,
							chats_.get(position).getField(ChatToClientData.CONTENT))));
				} else if (chats_.get(position).getField(ChatToClientData.FROM_UID).equals("emo")) {
					consoleLayout.setVisibility(View.VISIBLE);
					chatLayout.setVisibility(View.GONE);
					convertView.findViewById(R.id.chat_console)
							.setBackgroundResource(BaseConfig.BG_SINGLE_EMO);
					TextView consoleTV = (TextView) convertView
							.findViewById(R.id.chat_console_text);
					consoleTV.setText(Html.fromHtml(UserPower.styleContent(99,
							chats_.get(position).getField(ChatToClientData.CONTENT))));
				} else {
					consoleLayout.setVisibility(View.GONE);
					chatLayout.setVisibility(View.VISIBLE);
					TextView content = (TextView) convertView.findViewById(R.id.chat_content);
					View bg = convertView.findViewById(R.id.chat_bg);
					TextView name = (TextView) convertView.findViewById(R.id.chat_name);
					ImageView gameIV = (ImageView) convertView.findViewById(R.id.chat_game_icon);
					TextView coin = (TextView) convertView.findViewById(R.id.chat_coin);
					TextView pop = (TextView) convertView.findViewById(R.id.chat_pop);
					// The POWER field must be numeric or parseInt throws.
					ChatToClientData chat = chats_.get(position);
					// Same quoting as the player dialog, so any avatar URL stays one JavaScript
					// argument.
					avaWV.loadUrl("javascript:setAvatar(" + toJsString(D.getAvatarURL(chat.getField(ChatToClientData.AVATAR))) + ")");
					name.setText(Html.fromHtml(chat.getField(ChatToClientData.DISPLAY)));
					gameIV.setImageResource(D.getGameIconByGid(chat.getField(ChatToClientData.GAME)));
					coin.setText(chat.getField(ChatToClientData.COIN));
					pop.setText(chat.getField(ChatToClientData.POP));
					// Both the row background and the emoticon conversion take the sender's POWER
					// field.
					bg.setBackgroundResource(D.getChatBgByPower(chat.getField(ChatToClientData.POWER)));
					content.setText(EmoDepot.getInstance().convertEmoToSpanned(chat
							.getField(ChatToClientData.POWER), chat.getField(ChatToClientData.CONTENT)));
				}
			} else {
				ImageView avatar;
				if (convertView == null) {
					convertView = inflater_.inflate(R.layout.single_chat, null);
				}
				convertView.setTag(getItem(position));
				convertView.setOnClickListener(chatBarOnItemClickListener_);
				View consoleLayout = convertView.findViewById(R.id.chat_console);
				View chatLayout = convertView.findViewById(R.id.chat_chat);
				if (chats_.get(position).getField(ChatToClientData.FROM_UID).equals("console")) {
					consoleLayout.setVisibility(View.VISIBLE);
					chatLayout.setVisibility(View.GONE);
					convertView.findViewById(R.id.chat_console)
							.setBackgroundResource(BaseConfig.BG_SINGLE_CONSOLE);
					TextView consoleTV = (TextView) convertView
							.findViewById(R.id.chat_console_text);
					consoleTV.setText(Html.fromHtml(UserPower.styleContent(99,
							chats_.get(position).getField(ChatToClientData.CONTENT))));
				} else if (chats_.get(position).getField(ChatToClientData.FROM_UID).equals("emo")) {
					consoleLayout.setVisibility(View.VISIBLE);
					chatLayout.setVisibility(View.GONE);
					convertView.findViewById(R.id.chat_console)
							.setBackgroundResource(BaseConfig.BG_SINGLE_EMO);
					TextView consoleTV = (TextView) convertView
							.findViewById(R.id.chat_console_text);
					consoleTV.setText(Html.fromHtml(UserPower.styleContent(99,
							chats_.get(position).getField(ChatToClientData.CONTENT))));
				} else {
					consoleLayout.setVisibility(View.GONE);
					chatLayout.setVisibility(View.VISIBLE);
					TextView content = (TextView) convertView.findViewById(R.id.chat_content);
					View bg = convertView.findViewById(R.id.chat_bg);
					TextView name = (TextView) convertView.findViewById(R.id.chat_name);
					ImageView gameIV = (ImageView) convertView.findViewById(R.id.chat_game_icon);
					TextView coin = (TextView) convertView.findViewById(R.id.chat_coin);
					TextView pop = (TextView) convertView.findViewById(R.id.chat_pop);
					avatar = (ImageView) convertView.findViewById(R.id.chat_ava);
					ChatToClientData chat = chats_.get(position);
					// Passing the adapter's listener lets a finished download call
					// notifyDataSetChanged and rebind this row.
					avatar.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(
							chat.getField(ChatToClientData.AVATAR),
							avatarDownloadListener_));
					name.setText(Html.fromHtml(chat.getField(ChatToClientData.DISPLAY)));
					gameIV.setImageResource(D.getGameIconByGid(chat.getField(ChatToClientData.GAME)));
					coin.setText(chat.getField(ChatToClientData.COIN));
					pop.setText(chat.getField(ChatToClientData.POP));
					bg.setBackgroundResource(D.getChatBgByPower(chat.getField(ChatToClientData.POWER)));
					content.setText(EmoDepot.getInstance().convertEmoToSpanned(chat
							.getField(ChatToClientData.POWER), chat.getField(ChatToClientData.CONTENT)));
				}
			}
			return convertView;
		}
	}
	
	@Override
	public void viewWillShow() {
		// The active icon also replaces the unread icon that addChat may have set.
		BottomTabView.getInstance().setChatBtnBackgroundResource(R.drawable.tab_on_chat_btn);
	}
	
	@Override
	public void viewWillHide() {
		BottomTabView.getInstance().setChatBtnBackgroundResource(R.drawable.tab_chat_btn);
	}
	
	/**
	 * Nothing to release or refresh here; the adapter redraws itself through addChat and clear.
	 */
	@Override
	public void onDestroy() {
	}

	@Override
	public void updateView() {
	}

	@Override
	public void show() {
		// The tab icon is updated before the view becomes visible; hide follows the same order
		// with the inactive icon.
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		viewWillHide();
		view.setVisibility(View.GONE);
	}
}
