/*
 * Drives the private-chat list screen. Each Conversation holds a partner's uid, profile, last
 * message text, time and unread count; the adapter keeps these in a list with the most recently
 * active partner at index 0. Incoming whispers go through addWhisperChat, which also feeds the
 * content view's adapter, moves the partner's row to the top and may raise its unread count.
 * Tapping a row clears that count and switches to the content view for that uid. The single
 * instance lives in SingletonMap, and updateView swaps the list for an empty-state label when
 * there are no conversations.
 */
package baseapp.gphone.main.view.chat;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.ChatToClientData;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.WebViewExt;

import java.util.ArrayList;

/**
 * List of private conversations, newest first; a row opens PrivateChatContentView on that partner.
 */
public class PrivateChatListView implements IBaseView {
	public BaseApp baseApp = BaseApp.getInstance();
	public Manager manager = Manager.getInstance();

	/**
	 * These lookups run during construction, so init() must be called after BaseApp has set a
	 * layout containing these ids; otherwise findViewById returns null.
	 */
	public View view = baseApp.findViewById(R.id.privatechatlistview);
	public PrivateChatListAdapter privateChatListAdapter_ = new PrivateChatListAdapter(baseApp);
	public ListView privateChatLV_ = (ListView) baseApp.findViewById(R.id.privatechatlist);
	public TextView privateChatListEmptyTV_ = (TextView) baseApp.findViewById(R.id.private_chat_list_empty);

	public static PrivateChatListView getInstance() {
		return (PrivateChatListView) SingletonMap.getInstance().get(
				PrivateChatListView.class);
	}

	public static void init() {
		PrivateChatListView instance = new PrivateChatListView();
		SingletonMap.getInstance().set(instance);
	}

	private PrivateChatListView() {
		privateChatLV_.setAdapter(privateChatListAdapter_);
		privateChatLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes conversations_ directly, since the adapter reports rows in
				// that list's order. Opening a row marks it read, then points the content view at
				// this partner and refreshes it before showing it.
				Conversation c = privateChatListAdapter_.conversations_.get(position);
				c.unreadCount = 0;
				PrivateChatContentView.getInstance().privateChatWithUid_ = c.uid;
				PrivateChatContentView.getInstance().privateChatContentAdapter_.notifyDataSetChanged();
				baseApp.showView(ViewStage.STAGE_PRIVATE_CHAT_CONTENT);
			}
		});
	}

	/**
	 * fields is a ChatToClientData array. The server echoes own messages too, so the partner is the
	 * recipient when the sender is this user, the sender otherwise.
	 */
	public void addWhisperChat(String[] fields) {
		ChatToClientData chat = new ChatToClientData(fields);
		PrivateChatContentView.getInstance().privateChatContentAdapter_.addChat(chat);
		boolean fromMe = chat.getField(ChatToClientData.FROM_UID).equals(
				manager.getMyProfile().getField(MyProfileData.UID));
		// Both directions of a talk share one row. For example, an own message to uid 42 files
		// under 42, and a message from 42 to this user also files under 42.
		Conversation c = privateChatListAdapter_.moveToTop(chat.getField(
				fromMe ? ChatToClientData.TO_UID : ChatToClientData.FROM_UID));
		c.text = chat.getField(ChatToClientData.CONTENT);
		c.time = D.getNowShort();
		if (!fromMe) {
			// Only the partner's incoming message supplies their profile; echoes of own messages
			// leave c.user unchanged.
			c.user = OnlineUserData.convertFromChatToClientData(chat);
			// unread unless this conversation is on screen
			if (manager.viewStage != ViewStage.STAGE_PRIVATE_CHAT_CONTENT
					|| !c.uid.equals(PrivateChatContentView.getInstance().privateChatWithUid_)) {
				c.unreadCount++;
				TopBarView.getInstance().setChatBtnBackgroundResource(R.drawable.bar_chat_unread_btn);
			}
		}
		// The data changes first, then updateView runs, so the empty label hides as soon as the
		// first conversation exists.
		privateChatListAdapter_.notifyDataSetChanged();
		updateView();
	}

	public class Conversation {
		public String uid;
		public OnlineUserData user = new OnlineUserData();
		public String text = "";
		public String time = "";
		public int unreadCount = 0;
	}

	public class PrivateChatListAdapter extends BaseAdapter {
		public LayoutInflater inflater_;
		public ArrayList<Conversation> conversations_ = new ArrayList<Conversation>();
		/**
		 * One listener is shared by all rows: any finished avatar download redraws the whole list,
		 * because the callback does not say which row changed.
		 */
		public IAvatarDownloadListener avatarDownloadListener_ = new IAvatarDownloadListener() {
			@Override
			public void onAvatarDownloaded() {
				notifyDataSetChanged();
			}
		};

		public PrivateChatListAdapter(BaseApp context) {
			inflater_ = context.getLayoutInflater();
		}

		/**
		 * Returns the conversation with uid, created if new, after moving it to the top.
		 */
		public Conversation moveToTop(String uid) {
			Conversation c = null;
			for (Conversation x : conversations_) {
				if (x.uid.equals(uid))
					c = x;
			}
			if (c == null) {
				c = new Conversation();
				c.uid = uid;
			}
			// For a new conversation this remove does nothing; an existing one is taken out before
			// being reinserted at 0, so it never appears twice. For example, [A, B, C] with B
			// becomes [B, A, C].
			conversations_.remove(c);
			conversations_.add(0, c);
			return c;
		}

		/**
		 * Opens (or reopens) a conversation with u; the caller then shows the content view.
		 */
		public void addConversationTo(OnlineUserData u) {
			// The UID field of u selects the row. The new profile replaces any earlier one, and
			// the unread count is reset.
			Conversation c = moveToTop(u.getField(OnlineUserData.UID));
			c.user = u;
			c.unreadCount = 0;
			PrivateChatContentView.getInstance().privateChatContentAdapter_.notifyDataSetChanged();
			notifyDataSetChanged();
			updateView();
		}

		public void clear() {
			conversations_.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return conversations_.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations_.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever moveToTop reorders the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Conversation c = conversations_.get(position);
			String avatar = c.user.getField(OnlineUserData.AVATAR);
			// With web avatars, each row holds a WebViewExt that loads AvatarView.html once, when
			// the row is inflated. Later binds only call the page's setAvatar script with the
			// escaped URL, so a recycled row reuses the loaded page.
			if (BaseConfig.WEB_AVATAR_ENABLED) {
				if (convertView == null) {
					convertView = inflater_.inflate(R.layout.single_private_chat_web, null);
					((WebViewExt) convertView.findViewById(R.id.private_icon)).loadJSandURL(null, "file:///android_asset/AvatarView.html");
				}
				((WebViewExt) convertView.findViewById(R.id.private_icon)).loadUrl(
						"javascript:setAvatar(\"" + D.formatToJSString(D.getAvatarURL(avatar)) + "\")");
			} else {
				// Otherwise the bitmap comes from AvatarDepot, and the row is redrawn through
				// avatarDownloadListener_ when a download finishes.
				if (convertView == null)
					convertView = inflater_.inflate(R.layout.single_private_chat, null);
				((ImageView) convertView.findViewById(R.id.private_icon)).setImageBitmap(
						AvatarDepot.getInstance().getAvatarAsync(avatar, avatarDownloadListener_));
			}
			convertView.findViewById(R.id.private_text_with).setBackgroundResource(
					D.getChatBgByPower(c.user.getField(OnlineUserData.POWER)));
			((TextView) convertView.findViewById(R.id.private_name)).setText(
					Html.fromHtml(D.toStringOrSet(c.user.getField(OnlineUserData.DISPLAY), c.uid)));
			((TextView) convertView.findViewById(R.id.private_text)).setText(c.text);
			((TextView) convertView.findViewById(R.id.private_update)).setText(c.time);
			((TextView) convertView.findViewById(R.id.private_new_count)).setText(D.get99PlusString(c.unreadCount));
			// The read marker and the counter show only while there are unread messages. INVISIBLE
			// keeps their layout space, so row contents do not shift.
			int unread = c.unreadCount > 0 ? View.VISIBLE : View.INVISIBLE;
			convertView.findViewById(R.id.private_read).setVisibility(unread);
			convertView.findViewById(R.id.private_new_count).setVisibility(unread);
			return convertView;
		}
	}

	@Override
	public void viewWillShow() {
		// Highlights the private tab and sets the top bar's chat button, replacing the unread look
		// that addWhisperChat may have applied.
		MainChatView.getInstance().privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked);
		TopBarView.getInstance().setChatBtnBackgroundResource(R.drawable.bar_on_chat_btn);
		updateView();
	}

	@Override
	public void viewWillHide() {
		MainChatView.getInstance().privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center);
		TopBarView.getInstance().setChatBtnBackgroundResource(R.drawable.bar_chat_btn);
	}

	@Override
	public void onDestroy() {
		// Drops every conversation; the list and adapter stay bound to each other.
		privateChatListAdapter_.clear();
	}

	@Override
	public void updateView() {
		if (privateChatListAdapter_.getCount() == 0) {
			privateChatLV_.setVisibility(View.INVISIBLE);
			privateChatListEmptyTV_.setVisibility(View.VISIBLE);
		} else {
			privateChatLV_.setVisibility(View.VISIBLE);
			privateChatListEmptyTV_.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void show() {
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		viewWillHide();
		// GONE, unlike INVISIBLE, also frees the layout space.
		view.setVisibility(View.GONE);
	}
}
