/*
 * Shows the friend list screen: a ListView fed by FriendListAdapter, which keeps each friend's
 * latest FriendData by UID, an ordered UID list with online friends (non-empty GID) in front, and
 * a count of online friends. Every change to the adapter ends in updateListView, which redraws the
 * rows and then calls updateView to show either the list or the empty-list text. The adapter
 * always reports one extra trailing "load more" row, so code that counts friends subtracts one.
 * init creates the instance and stores it in SingletonMap for getInstance, and show/hide toggle
 * the root view and highlight MainBuddyView's friends button.
 */
package baseapp.gphone.main.view.buddy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.FriendData;
import baseapp.gphone.main.dialog.FriendDialog;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.WebViewExt;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Timer;

public class FriendView implements IBaseView
{
	public BaseApp baseApp = BaseApp.getInstance();
	public Manager manager = Manager.getInstance();

	public View view;
	public ListView friendLV_;
	public FriendListAdapter friendAdapter_;
	public TextView  friendListEmptyTV_;
	public TextView  friendListTitleTV_;
	public Timer updateFriendStatusTask_;

	public static FriendView getInstance()
	{
		// Gives back the object that init stored, so init has to run first.
		return (FriendView) SingletonMap.getInstance().get(
				FriendView.class);
	}

	public static void init()
	{
		FriendView instance = new FriendView();
		SingletonMap.getInstance().set(instance);
	}

	public FriendView()
	{
		// The views are looked up on baseApp, so the layout holding these ids must already be in
		// place when this runs.
		this.view=baseApp.findViewById(R.id.friendlistview);
		friendLV_ = (ListView) baseApp.findViewById(R.id.friendlist);
		friendAdapter_ = new FriendListAdapter(baseApp);
		friendLV_.setAdapter(friendAdapter_);
		friendListEmptyTV_ = (TextView) baseApp.findViewById(R.id.friend_list_empty);
		friendListTitleTV_ = (TextView) baseApp.findViewById(R.id.friendlist_title);
	}

	public void viewWillShow()
	{
		updateView();
		// Reaches MainBuddyView through its singleton, so MainBuddyView.init must have run before
		// this view is shown.
		MainBuddyView.getInstance().friendTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
	}

	public void viewWillHide()
	{
		MainBuddyView.getInstance().friendTopBtn_.setBackgroundResource(R.drawable.top_button_left);
	}

	public void onDestroy()
	{
		// The adapter's clear also resets the online count and calls updateListView, so the
		// empty-list text appears.
		friendAdapter_.clear();
	}

	public void updateView()
	{
		// Only the trailing "load more" row is present when there are no friends
		if (friendAdapter_.getCount() == 1)
		{
			// A count of 1 means no friends, e.g. right after clear.
			friendListEmptyTV_.setVisibility(View.VISIBLE);
			friendLV_.setVisibility(View.INVISIBLE);
		}
		else
		{
			friendListEmptyTV_.setVisibility(View.INVISIBLE);
			friendLV_.setVisibility(View.VISIBLE);
		}
	}

	public class FriendListAdapter extends BaseAdapter
	{
		/**
		 * ids_ holds each UID once in display order, and users_ holds the data for the same UIDs;
		 * online_ counts entries whose GID is non-empty.
		 */
		private Hashtable<String, FriendData> users_;
		private LinkedList<String> ids_;
		private LayoutInflater inflater_;
		private int online_;
		public IAvatarDownloadListener avatarDownloadListener_;

		public FriendListAdapter(BaseApp context)
		{
			inflater_ = context.getLayoutInflater();
			users_ = new Hashtable<String, FriendData>();
			ids_ = new LinkedList<String>();
			online_ = 0;
			avatarDownloadListener_ = new IAvatarDownloadListener()
			{
				public void onAvatarDownloaded()
				{
					// Redraws the rows so an avatar that finished downloading replaces the one
					// shown earlier.
					FriendListAdapter.this.notifyDataSetChanged();
				}
			};
		}

		public int getCount()
		{
			// One extra slot for the "load more" row, e.g. 3 friends give 4 rows, and position 3
			// is that row.
			return ids_.size() + 1;
		}

		public Object getItem(int position)
		{
			// The "load more" row has no FriendData, so it maps to null.
			return position == getCount() - 1 ? null : users_.get(ids_.get(position));
		}

		public long getItemId(int position)
		{
			return position;
		}

		public void update(String[] args)
		{
			FriendData user = new FriendData(args);
			String id = user.getField(FriendData.UID);

			// Add user item if not exists in previous list; online users go
			// first in list
			if (!ids_.contains(id))
			{
				users_.put(id, user);
				// A non-empty GID counts as online, so the friend goes to the front and raises the
				// count.
				if (!user.getField(FriendData.GID).equals(""))
				{
					++online_;
					ids_.addFirst(id);
				}
				else
					ids_.add(id);
			}
			// Update user item if exists in previous list
			else
			{
				// The UID only moves when the online state flips: going online moves it to the
				// front and coming back offline moves it to the end; otherwise it keeps its place
				// and only its data is replaced.
				FriendData oldUser = users_.get(id);
				if (!user.getField(FriendData.GID).equals("")
						&& oldUser.getField(FriendData.GID).equals(""))
				{
					++online_;
					ids_.remove(id);
					ids_.addFirst(id);
				}
				else if (user.getField(FriendData.GID).equals("")
						&& !oldUser.getField(FriendData.GID).equals(""))
				{
					--online_;
					ids_.remove(id);
					ids_.add(id);
				}
				users_.put(id, user);
			}
			updateListView();
		}

		public void remove(String uid)
		{
			// The stored entry's GID is read before it is removed, so the online count stays in
			// step with the list.
			if (!users_.get(uid).getField(FriendData.GID).equals(""))
				--online_;
			ids_.remove(uid);
			users_.remove(uid);
			updateFriendListTitle();
			updateListView();
		}

		public void clear()
		{
			online_ = 0;
			users_.clear();
			ids_.clear();
			updateListView();
		}

		public void updateListView()
		{
			notifyDataSetChanged();
			// updateView uses getCount to choose between the list and the empty text.
			updateView();
		}

		private void updateFriendListTitle()
		{
			// The total leaves out the "load more" row, e.g. 2 online of 5 friends gives "…: 2 |
			// …: 5".
			friendListTitleTV_.setText(baseApp.getString(R.string.online) + ": " + online_
					+ " | " + baseApp.getString(R.string.total) + ": " + (getCount() - 1));
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The title is refreshed every time a row is bound, which is how changes made by
			// update reach it.
			updateFriendListTitle();
			TextView name, game, pop, coin;
			ImageView state;
			View load, normal, bg;
			//check the WEB_AVATAR_ENABLED
			if (BaseConfig.WEB_AVATAR_ENABLED)
			{
				WebViewExt avatarWV;
				if (convertView != null)
				{
					avatarWV = (WebViewExt) convertView.findViewById(R.id.guserimg);
				}
				else
				{
					// The avatar page loads only when a row is first inflated; recycled rows keep
					// their page, and setAvatar below swaps the image.
					convertView = inflater_.inflate(R.layout.single_user_web, null);
					avatarWV = (WebViewExt) convertView.findViewById(R.id.guserimg);

	                // load the avatar page into the web view
	                avatarWV.loadJSandURL(null, "file:///android_asset/AvatarView.html");
				}

				load = convertView.findViewById(R.id.guser_load_view);
				normal = convertView.findViewById(R.id.guser_normal_view);
				bg = convertView.findViewById(R.id.guser_bg);

				// The last position is always the "load more" row.
				if (position == getCount() - 1)
				{
					bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_ONLINE_USER);
					load.setVisibility(View.VISIBLE);
					normal.setVisibility(View.INVISIBLE);
					TextView loadMore = (TextView) convertView.findViewById(R.id.guser_load_text);
					loadMore.setText(StringDict.getString(R.string.load_more));
				}
				else
				{
					load.setVisibility(View.INVISIBLE);
					normal.setVisibility(View.VISIBLE);
					name = (TextView) convertView.findViewById(R.id.gusername);
					game = (TextView) convertView.findViewById(R.id.gusergame);
					pop = (TextView) convertView.findViewById(R.id.guserpop);
					coin = (TextView) convertView.findViewById(R.id.gusercoin);
					state = (ImageView) convertView.findViewById(R.id.guserstate);

					FriendData user = (FriendData) getItem(position);
					// An early return here skips the tag and click listener set at the end.
					if (user == null)
					{
						return convertView;
					}

					// The URL goes into the script call as a quoted literal built by
					// jsStringLiteral, so none of its characters can end the string.
					avatarWV.loadUrl("javascript:setAvatar(" + jsStringLiteral(D.getAvatarURL(user.getField(FriendData.AVATAR))) + ")");

					game.setText(" | " + user.getField(FriendData.GAME));
					name.setText(user.getField(FriendData.DISPLAY));
					pop.setText(baseApp.getString(R.string.pop_level) + ":" + user.getField(FriendData.POP_LEVEL));
					coin.setText(baseApp.getString(R.string.coin) + ":" + user.getField(FriendData.CASH));

					// Display user state png on the position stateView
					String gid = user.getField(FriendData.GID);
					state.setImageResource(D.getGameIconByGid(gid));
					if (gid.equals(""))
					{
						// Offline friends get a fixed background, and online friends get one
						// chosen from their POWER field.
						bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_OFFLINE);
					}
					else
					{
						bg.setBackgroundResource(D.getUserBgByPower(user.getField(FriendData.POWER)));
					}
				}

				// Set information of the respective user to the list item which
				// will be used in onItemClick function.
				convertView.setTag(getItem(position));
				// The tag carries the row's FriendData, which is null for the "load more" row, for
				// the click listener to read.
				convertView.setOnClickListener(FriendDialog.getInstance().friendOnItemClickListener_);

			}
			else
			{
				// Without web avatars the row uses plain ImageView layout and loads the avatar
				// through AvatarDepot.
				if (convertView == null)
					convertView = inflater_.inflate(R.layout.single_user, null);

				load = convertView.findViewById(R.id.guser_load_view);
				normal = convertView.findViewById(R.id.guser_normal_view);
				bg = convertView.findViewById(R.id.guser_bg);

				if (position == getCount() - 1)
				{
					bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_ONLINE_USER);
					load.setVisibility(View.VISIBLE);
					normal.setVisibility(View.INVISIBLE);
					TextView loadMore = (TextView) convertView.findViewById(R.id.guser_load_text);
					loadMore.setText(StringDict.getString(R.string.load_more));
				}
				else
				{
					load.setVisibility(View.INVISIBLE);
					normal.setVisibility(View.VISIBLE);
					name = (TextView) convertView.findViewById(R.id.gusername);
					game = (TextView) convertView.findViewById(R.id.gusergame);
					pop = (TextView) convertView.findViewById(R.id.guserpop);
					coin = (TextView) convertView.findViewById(R.id.gusercoin);
					state = (ImageView) convertView.findViewById(R.id.guserstate);
					ImageView avatarIV = (ImageView) convertView.findViewById(R.id.guserimg);

					FriendData user = (FriendData) getItem(position);
					if (user == null)
					{
						return convertView;
					}

					//set the avatar
					avatarIV.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(user.getField(FriendData.AVATAR), avatarDownloadListener_));

					// When AvatarDepot finishes a download, avatarDownloadListener_ redraws the
					// list so the bitmap above is replaced.
					game.setText(" | " + user.getField(FriendData.GAME));
					name.setText(user.getField(FriendData.DISPLAY));
					pop.setText(baseApp.getString(R.string.pop_level) + ":" + user.getField(FriendData.POP_LEVEL));
					coin.setText(baseApp.getString(R.string.coin) + ":" + user.getField(FriendData.CASH));

					// Display user state png on the position stateView
					String gid = user.getField(FriendData.GID);
					state.setImageResource(D.getGameIconByGid(gid));
					if (gid.equals(""))
					{
						bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_OFFLINE);
					}
					else
					{
						bg.setBackgroundResource(D.getUserBgByPower(user.getField(FriendData.POWER)));
					}
				}

				// Set information of the respective user to the list item which
				// will be used in onItemClick function.
				convertView.setTag(getItem(position));
				convertView.setOnClickListener(FriendDialog.getInstance().friendOnItemClickListener_);
			}

			return convertView;
		}
	}

	private static String jsStringLiteral(String value)
	{
		// String.valueOf turns null into the text "null".
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		sb.append('"');
		return sb.toString();
	}

	public void show()
	{
		// viewWillShow runs first so the list state and button highlight are set before the view
		// appears.
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}
	public void hide()
	{
		viewWillHide();
		view.setVisibility(View.GONE);
	}

}
