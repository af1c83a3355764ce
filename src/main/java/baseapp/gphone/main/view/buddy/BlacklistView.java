/*
 * Shows the user's blacklist as a list inside the buddy screen, filled by calls to
 * updateBlackListItem and removeBlackListItem. BlackListAdapter keeps users in a Hashtable keyed
 * by user ID plus a LinkedList that sets row order. Online users (non-empty GID) are kept at the
 * front and offline users at the back. The adapter always reports one extra row at the end, drawn
 * as a load-more row, so updateView treats a count of one as an empty list. viewWillShow and
 * viewWillHide switch MainBuddyView's blacklist tab button between its pressed and normal look.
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
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.dialog.BlacklistPlayerDialog;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.WebViewExt;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Timer;

public class BlacklistView implements IBaseView {

    
    
    private Timer updateBlackListStatusTask_;
    
    private BaseApp baseApp = BaseApp.getInstance();
    private Manager manager = Manager.getInstance();

	private View view;

    private ListView blackListLV_;
    private BlackListAdapter blackListAdapter_;
    private TextView blackListEmptyTV_;
    
    
    /**
     * Expects init to have run, since the instance is created and stored only there.
     */
    public static BlacklistView getInstance() {
        return (BlacklistView) SingletonMap.getInstance().get(BlacklistView.class);
    }
    
    public static void init() {
    	// Creating the view runs findViewById on BaseApp, so the layout holding the blacklist IDs
    	// must already be set.
    	BlacklistView instance = new BlacklistView();
        SingletonMap.getInstance().set(instance);
    }
    
    // Quotes a value as a JavaScript string literal for use in a javascript: URL
    private static String toJsStringLiteral(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '/' || c == '.' || c == ':' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }
    
    /**
     * Both methods go straight to the adapter, which then refreshes the empty-state text and
     * redraws the list.
     */
    public void removeBlackListItem(String uid){
        blackListAdapter_.remove(uid);
    }
    
    public void updateBlackListItem(String[] s){
        blackListAdapter_.update(s);
    }
    
	public BlacklistView(){
		
		// view is the container that show and hide toggle. The list and the empty-state text
		// inside it are switched separately by updateView.
		view = baseApp.findViewById(R.id.blacklistview);
		
		blackListLV_ = (ListView)baseApp.findViewById(R.id.blacklist);
        blackListAdapter_ = new BlackListAdapter(baseApp);
        blackListLV_.setAdapter(blackListAdapter_);
        blackListEmptyTV_ = (TextView) baseApp.findViewById(R.id.black_list_empty);
		
		
	}

    
    
    @Override
    public void viewWillShow() {
        // Since show calls this before making the container visible, the list or the empty text is
        // already correct when the view appears.
        updateView();
        
        MainBuddyView.getInstance().blackListTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
    }

    @Override
    public void viewWillHide() {      
         
        MainBuddyView.getInstance().blackListTopBtn_.setBackgroundResource(R.drawable.top_button_right);   
        
    }

    @Override
    public void onDestroy() {
    }
        
    @Override
    public void updateView() {
        // getCount includes the trailing load-more row, so a count of 1 means no users. With two
        // blacklisted users the count is 3 and the list is shown.
        if(blackListAdapter_.getCount()==1){
            blackListEmptyTV_.setVisibility(View.VISIBLE);
            blackListLV_.setVisibility(View.INVISIBLE);
        }
        else if(blackListAdapter_.getCount()>1){
            blackListEmptyTV_.setVisibility(View.INVISIBLE);
            blackListLV_.setVisibility(View.VISIBLE);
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
        view.setVisibility(View.GONE);
    }
    
    
    
    /**
     * ids_ decides row order and users_ holds the latest data for each ID. Every change goes
     * through updateListView, which first refreshes the outer view's empty state and then redraws
     * the rows.
     */
    public class BlackListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater_;
        private Hashtable<String, OnlineUserData> users_; // mapping from user ID to user object
        private LinkedList<String> ids_; // list of user ID in order
        private int online_; // first online_ elements are online users	
        
        // Event handler for avatar
		public IAvatarDownloadListener avatarDownloadListener_;
        
		public void updateListView(){
		    updateView();
            notifyDataSetChanged();
		}
		
        public BlackListAdapter(BaseApp context) {
            inflater_ = context.getLayoutInflater();
            users_ = new Hashtable<String, OnlineUserData>();
            ids_ = new LinkedList<String>();
            online_ = 0;
            
            // Avatar event handler
            avatarDownloadListener_ = new IAvatarDownloadListener() {
				// Rows that use ImageView avatars pass this listener, so a finished download
				// redraws all rows and they pick up the new bitmap.
				@Override
				public void onAvatarDownloaded() {
					notifyDataSetChanged();
				}
        	};
        }
        
        @Override
        public int getCount() {
            // This is one more than the number of users, to make room for the load-more row at the
            // last position.
            return ids_.size() + 1;
        }
    
        @Override
        public Object getItem(int pos) {
            // The load-more row has no user, so it gets null. getView then sets a null tag on that
            // row.
            if (pos == getCount()-1)
                return null;
            return users_.get(ids_.get(pos));
        }
    
        @Override
        public long getItemId(int pos) {
            return pos;
        }

        public void update(String[] s) {
            // Each call builds a fresh OnlineUserData from the array and, matched by UID, either
            // adds it or replaces the stored one. A new online user goes to the head and a new
            // offline one to the tail. A known user moves only when GID changes between empty and
            // non-empty, which keeps online_ equal to the number of non-empty GIDs. For example,
            // ids [A online, B offline] and an update making B online gives [B, A] with online_ at
            // 2.
            OnlineUserData user = new OnlineUserData(s);
            String id = user.getField(OnlineUserData.UID);
            if (!ids_.contains(id)) {
                users_.put(id, user);
                if (!user.getField(OnlineUserData.GID).equals("")) {
                    ++online_;
                    ids_.addFirst(id); // 在线 insert to front
                } else {
                    ids_.add(id); // 离线 append to end
                }
            } else { // user already exists in LinkedList
                OnlineUserData oldUser = users_.get(id);
                if (!user.getField(OnlineUserData.GID).equals("") && oldUser.getField(OnlineUserData.GID).equals("")) {
                    ++online_;
                    ids_.remove(id);
                    ids_.addFirst(id);          // 在线
                } else if (user.getField(OnlineUserData.GID).equals("") && !oldUser.getField(OnlineUserData.GID).equals("")) { // offline
                    --online_;
                    ids_.remove(id);
                    ids_.add(id);               // 离线
                }
                // The stored data is replaced even when the online state did not change, so name,
                // coins and the other fields stay current.
                users_.put(id, user);
            }
            updateListView();
        }
        
        public void remove(String uid) {
            // online_ goes down only when the removed user was online.
            if (!users_.get(uid).getField(OnlineUserData.GID).equals(""))
                --online_;
            ids_.remove(uid);
            users_.remove(uid);
            updateListView();
        }
        
        /**
         * All three pieces of state are reset together, so online_ stays in step with the lists.
         */
        public void clear() {
            users_.clear();
            online_ = 0;
            ids_.clear();
            updateListView();
        }
        
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Both branches fill the row the same way; they differ only in the row layout used and
            // in how the avatar is drawn.
            if (BaseConfig.WEB_AVATAR_ENABLED)
            {
	            WebViewExt avatarWV;
	            // A recycled row already holds the loaded AvatarView.html page, so the page is
	            // loaded only when a new row is inflated. Later avatars are swapped in by
	            // javascript: calls.
	            if (convertView != null) {
	                avatarWV = (WebViewExt)convertView.findViewById(R.id.guserimg);
	            } else {
	                convertView = inflater_.inflate(R.layout.single_user_web, null);
	                avatarWV = (WebViewExt)convertView.findViewById(R.id.guserimg);
	                avatarWV.loadJSandURL(null, "file:///android_asset/AvatarView.html");
	            }
	
	            View load = convertView.findViewById(R.id.guser_load_view);
	            View normal = convertView.findViewById(R.id.guser_normal_view);
	            View bg = convertView.findViewById(R.id.guser_bg);
	
	            // The last position is the load-more row, so only its load panel is shown,
	            // carrying the load_more text.
	            if (pos == getCount()-1) { // add refresh button
	                bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_ONLINE_USER);
	                load.setVisibility(View.VISIBLE);
	                normal.setVisibility(View.INVISIBLE);
	                TextView loadMore = (TextView) convertView.findViewById(R.id.guser_load_text);
	                loadMore.setText(StringDict.getString(R.string.load_more));
	            } else {
	                load.setVisibility(View.INVISIBLE);
	                normal.setVisibility(View.VISIBLE);
	
	                TextView name = (TextView) convertView.findViewById(R.id.gusername);
	                TextView game = (TextView) convertView.findViewById(R.id.gusergame);
	                TextView pop = (TextView) convertView.findViewById(R.id.guserpop);
	                TextView coin = (TextView) convertView.findViewById(R.id.gusercoin);
	                ImageView state = (ImageView) convertView.findViewById(R.id.guserstate);
	                OnlineUserData user = (OnlineUserData) getItem(pos);
	                // This is a fallback for a missing user: the row is returned without being
	                // filled.
	                if (user == null)
	                	return convertView;
	                
	                // Only works for web version of avatar widget
	                avatarWV.loadUrl(
	                		"javascript:setAvatar(" + toJsStringLiteral(D.getAvatarURL(user.getField(OnlineUserData.AVATAR))) + ")");
	                
	                game.setText(" | " + user.getField(OnlineUserData.GAME));
	                name.setText(user.getField(OnlineUserData.DISPLAY));
	                pop.setText(baseApp.getString(R.string.pop_level)+":"+user.getField(OnlineUserData.POP_LEVEL));
	                coin.setText(baseApp.getString(R.string.coin)+":"+user.getField(OnlineUserData.CASH));
	                // An empty GID marks an offline user, whose row gets the offline background.
	                // Online users get a background chosen from their POWER field.
	                String gid = user.getField(OnlineUserData.GID);
	                state.setImageResource(D.getGameIconByGid(gid));
	                if (gid.equals(""))
	                    bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_OFFLINE);
	                else
	                    bg.setBackgroundResource(D.getUserBgByPower(user.getField(OnlineUserData.POWER)));
	            }
	
	            // handle on item click
	            convertView.setTag(getItem(pos));
	            // The user is attached as the row's tag before the shared listener from
	            // BlacklistPlayerDialog is set. Every row, the load-more one included, gets the
	            // same listener and differs only by its tag.
	            convertView.setOnClickListener(BlacklistPlayerDialog.getInstance().blackListOnItemClickListener_);
            }
            else
            {	
            	// Without using WebView
            	
	            if (convertView == null) {
	                // Without a WebView there is no page to load, so a recycled row is reused as
	                // it is and every field is overwritten below.
	                convertView = inflater_.inflate(R.layout.single_user, null);
	            }
	
	            View load = convertView.findViewById(R.id.guser_load_view);
	            View normal = convertView.findViewById(R.id.guser_normal_view);
	            View bg = convertView.findViewById(R.id.guser_bg);

	            if (pos == getCount()-1) { // add refresh button
	                bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_ONLINE_USER);
	                load.setVisibility(View.VISIBLE);
	                normal.setVisibility(View.INVISIBLE);
	                TextView loadMore = (TextView) convertView.findViewById(R.id.guser_load_text);
	                loadMore.setText(StringDict.getString(R.string.load_more));
	            } else {
	                load.setVisibility(View.INVISIBLE);
	                normal.setVisibility(View.VISIBLE);
	
	                TextView name = (TextView) convertView.findViewById(R.id.gusername);
	                TextView game = (TextView) convertView.findViewById(R.id.gusergame);
	                TextView pop = (TextView) convertView.findViewById(R.id.guserpop);
	                TextView coin = (TextView) convertView.findViewById(R.id.gusercoin);
	                ImageView state = (ImageView) convertView.findViewById(R.id.guserstate);
	                ImageView avatarIV = (ImageView)convertView.findViewById(R.id.guserimg);
	
	                OnlineUserData user = (OnlineUserData) getItem(pos);
	                if (user == null)
	                    return convertView;
	                
	                // The bitmap returned now is set at once. avatarDownloadListener_ redraws the
	                // list when the download finishes, so the row is rebuilt with the fetched
	                // image.
	                avatarIV.setImageBitmap(
	                		AvatarDepot.getInstance().getAvatarAsync(
	                				user.getField(OnlineUserData.AVATAR), 
	                				avatarDownloadListener_));
	                
	                game.setText(" | " + user.getField(OnlineUserData.GAME));
	                name.setText(user.getField(OnlineUserData.DISPLAY));
	                pop.setText(baseApp.getString(R.string.pop_level)+":"+user.getField(OnlineUserData.POP_LEVEL));
	                coin.setText(baseApp.getString(R.string.coin)+":"+user.getField(OnlineUserData.CASH));
	                String gid = user.getField(OnlineUserData.GID);
	                state.setImageResource(D.getGameIconByGid(gid));
	                if (gid.equals(""))
	                    bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_OFFLINE);
	                else
	                    bg.setBackgroundResource(D.getUserBgByPower(user.getField(OnlineUserData.POWER)));
	            }
	
	            // handle on item click
	            convertView.setTag(getItem(pos));
	            convertView.setOnClickListener(BlacklistPlayerDialog.getInstance().blackListOnItemClickListener_);
            }
            // Both branches end here and return the same row view, whether newly inflated or
            // reused.
            return convertView;
        }
    }
    
}
