/*
 * Runs the user search screen: text from the input field is checked, rate-limited and sent to
 * Manager.searchUser after the old results are cleared and a progress dialog is shown, and result
 * rows handed to add(String[]) are shown by the inner adapter. The adapter keeps each user's data
 * in a table keyed by UID and keeps the display order in a separate list of UIDs. Rows draw the
 * avatar through a web view or a bitmap, depending on BaseConfig.WEB_AVATAR_ENABLED. Tapping a row
 * goes to PlayerDialog's shared listener, with the user data as the row tag. init() must run
 * before getInstance(), and show() and hide() also restyle the search tab button in MainBuddyView.
 */
package baseapp.gphone.main.view.buddy;

import android.app.Dialog;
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
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.PlayerDialog;
import baseapp.gphone.main.dialog.StyledAlertDialog;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.WebViewExt;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * search user list view
 *
 *
 **/
public class SearchUserListView implements IBaseView {
    private BaseApp baseApp = BaseApp.getInstance();
    private Manager manager = Manager.getInstance();
    //visible views
    private View view = baseApp.findViewById(R.id.searchlistview);
    private ListView searchUserLV_;
    private SearchUserListAdapter searchUserListAdapter_;
    private Button searchUserHelpBtn_ = (Button)baseApp.findViewById(R.id.searchlist_help_btn);
    private EditText searchUserInputET_;
    private Button searchUserSubmitBtn_;

    /**
     * Starts at 0, so the first search always passes the ten-second window in canSearch().
     */
    private long lastSearch_;

    /**
     * Returns the instance that init() registered in SingletonMap.
     */
    public static SearchUserListView getInstance() {
    	return (SearchUserListView)SingletonMap.getInstance().get(SearchUserListView.class);
    }
    
    public static void init() {
    	SearchUserListView instance = new SearchUserListView();
    	SingletonMap.getInstance().set(instance);
    }
    
    @Override
    public void onDestroy() {
    }

    /**
     * Wires the help button, the input field's editor action and the submit button, then attaches
     * the adapter to the list view.
     */
    private SearchUserListView() {
//        search user help button
        searchUserHelpBtn_.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	 // Builds the help dialog from string resources and gives it a single OK button.
            	 final Dialog dlg = StyledAlertDialog.create(
            			 baseApp.getString(R.string.search_user_help_title), baseApp.getString(R.string.search_user_help_content), baseApp
            			 );
         		StyledAlertDialog.okButton(dlg, EmoDepot.getInstance().getSysImageString("{check}" + baseApp.getString(R.string.ok)), null);
         		dlg.show();
         		
            }
        });
        searchUserInputET_ = (EditText)baseApp.findViewById(R.id.searchlist_input_et);
        searchUserInputET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// Only non-down key events or the SEND action submit, so a hardware Enter press
            	// that sends down and then up fires once, on release. True is returned in every
            	// case, so the field consumes all editor actions.
            	if( (event != null && event.getAction() != KeyEvent.ACTION_DOWN) ||
            			actionId == EditorInfo.IME_ACTION_SEND){
            		
            		// searchUserSubmitBtn_ is assigned later in this constructor; this works
            		// because the callback only runs after construction has finished.
            		searchUserSubmitBtn_.performClick();
            	}
            	return true;
            }
        });
        
        searchUserSubmitBtn_ = (Button)baseApp.findViewById(R.id.searchlist_submit_btn);
        searchUserSubmitBtn_.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String value = searchUserInputET_.getText().toString().trim();
                
                // Length is checked after trimming, so input of only spaces becomes empty and is
                // rejected, and 50 characters is the longest query accepted.
                if (value == null || value.equals("") || value.length() > 50) {
                    baseApp.toastS("{close}" + baseApp.getString(R.string.searchlist_incorrect_format));
                } else {
                    // canSearch() records the time when it allows a search, so it is called only
                    // after the format check and once per attempt; a refused attempt leaves the
                    // window unchanged.
                    if (!canSearch()) {
                        baseApp.toastS("{close}" + baseApp.getString(R.string.searchlist_too_fast));
                        return;
                    }
                    // Old results are cleared before the request so that rows from the previous
                    // query do not mix with the new ones.
                    clear();
                    BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.search_user), baseApp.getString(R.string.loading));
                    manager.searchUser(value);
                }
            }
        });

        searchUserListAdapter_ = new SearchUserListAdapter(baseApp);
        searchUserLV_ = (ListView)baseApp.findViewById(R.id.searchlist);
        searchUserLV_.setAdapter(searchUserListAdapter_);
    }

    // allows one search per 10 seconds unless the user has role 10 or higher
    private boolean canSearch() {
        // Users at OFFICER rank or above skip the limit, and their searches do not update
        // lastSearch_.
        if (manager.equalOrLargerThanRole(UserPower.OFFICER)) {
            return true;
        } else {
            long now = System.currentTimeMillis();
            // The gap must be strictly above 10000 ms: with lastSearch_ at 1000, a search at 11000
            // is refused, while one at 11001 is allowed and becomes the new lastSearch_.
            if (now - lastSearch_ > 10000) {
                lastSearch_ = now;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Null rows are ignored; any other row is parsed and merged into the adapter by UID.
     */
    public void add(String s[]) {
        if (s != null) {
            searchUserListAdapter_.add(s);
        }
    }

    public void clear() {
        searchUserListAdapter_.clear();
    }

    public class SearchUserListAdapter extends BaseAdapter {
        private LayoutInflater inflater_;
        /**
         * Every UID in ids_ has an entry here; add() and clear() change both collections together.
         */
        private Hashtable<String, OnlineUserData> users_;
        /**
         * Holds the display order; the position passed to getView indexes this list, not the
         * table.
         */
        private ArrayList<String> ids_;
        public IAvatarDownloadListener avatarDownloadListener_;

        public SearchUserListAdapter(BaseApp context) {
            super();
            inflater_ = context.getLayoutInflater();
            users_ = new Hashtable<String, OnlineUserData>();
            ids_ = new ArrayList<String>();
            
            // Passed to AvatarDepot in getView. When it fires, the whole list is redrawn and each
            // visible row asks for its avatar again.
            avatarDownloadListener_ = new IAvatarDownloadListener() {
    			
    			@Override
    			public void onAvatarDownloaded() {
    				notifyDataSetChanged();
    				
    			}
    		};
        }

        public int getCount() {
            return ids_.size();
        }

        /**
         * A position outside ids_ logs the stack trace and returns null instead of throwing.
         */
        public Object getItem(int position) {
            Object res = null;
            try {
                res = users_.get(ids_.get(position));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return res;
        }

        public OnlineUserData get(int position) {
            return (OnlineUserData)getItem(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A UID seen before replaces its data but keeps its place: adding A, B and then A again
         * leaves the order A, B, with A showing its newest row.
         */
        public void add(String s[]) {
            OnlineUserData u = new OnlineUserData(s);
            String id = u.getField(OnlineUserData.UID);
            users_.put(id, u);
            if (!ids_.contains(id)) {
                ids_.add(id);
            }
            notifyDataSetChanged();
        }

        public void clear() {
            users_.clear();
            ids_.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns the recycled view unchanged, possibly null, when the position has no user.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            OnlineUserData u = (OnlineUserData)getItem(position);
            if (u == null) {
            	return convertView;
            }
            
            if(BaseConfig.WEB_AVATAR_ENABLED){
	            View bg = null;
	            // The web view loads the avatar page only when a row is first inflated; recycled
	            // rows keep the loaded page and just get a new setAvatar call below.
	            if (convertView == null) {
	                convertView = inflater_.inflate(R.layout.single_user_web, null);
	                WebViewExt avatarWV = (WebViewExt) convertView.findViewById(R.id.guserimg);
	                avatarWV.loadJSandURL(null, "file:///android_asset/AvatarView.html");
	            }
	            
	            WebViewExt avatarWV = (WebViewExt) convertView.findViewById(R.id.guserimg);
	            bg = convertView.findViewById(R.id.guser_bg);
	            TextView name      = (TextView) convertView.findViewById(R.id.gusername);
	            TextView game      = (TextView) convertView.findViewById(R.id.gusergame);
	            TextView pop       = (TextView) convertView.findViewById(R.id.guserpop);
	            TextView coin      = (TextView) convertView.findViewById(R.id.gusercoin);
	            ImageView state    = (ImageView) convertView.findViewById(R.id.guserstate);
	            
	            // Runs the page's setAvatar function, with the URL built by D.getAvatarURL placed
	            // inside double quotes.
	            avatarWV.loadUrl( "javascript:setAvatar(\"" + D.getAvatarURL( u.getField(OnlineUserData.AVATAR) ) + "\")" );
	            game.setText(" | " + u.getField(OnlineUserData.GAME));
	            name.setText(u.getField(OnlineUserData.DISPLAY));
	            pop.setText(baseApp.getString(R.string.pop_level) + ":" + u.getField(OnlineUserData.POP_LEVEL));
	            coin.setText(baseApp.getString(R.string.coin) + ":" + u.getField(OnlineUserData.CASH));
	            
	            final String gid = u.getField(OnlineUserData.GID);
	            state.setImageResource(D.getGameIconByGid(gid));

	            // An empty GID marks the user as offline; otherwise the background follows the
	            // user's POWER field.
	            if (gid.equals("")) {
	                bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_OFFLINE);
	            } else {
	                bg.setBackgroundResource(D.getUserBgByPower(u.getField(OnlineUserData.POWER)));
	            }
	
	            // The row carries its user as its tag, the same object as u, and every row shares
	            // PlayerDialog's click listener.
	            convertView.setTag(getItem(position));
	            convertView.setOnClickListener(PlayerDialog.getInstance().playerOnItemClickListener_);
            }else{
            	
            	View bg = null;
	            if (convertView == null) {
	                convertView = inflater_.inflate(R.layout.single_user, null);
	            }
	            
	            bg = convertView.findViewById(R.id.guser_bg);
	            TextView name      = (TextView) convertView.findViewById(R.id.gusername);
	            TextView game      = (TextView) convertView.findViewById(R.id.gusergame);
	            TextView pop       = (TextView) convertView.findViewById(R.id.guserpop);
	            TextView coin      = (TextView) convertView.findViewById(R.id.gusercoin);
	            ImageView state    = (ImageView) convertView.findViewById(R.id.guserstate);
	            ImageView avatarIV = (ImageView) convertView.findViewById(R.id.guserimg);
	            // The adapter's download listener is passed along; when it fires,
	            // notifyDataSetChanged() redraws the list.
	            avatarIV.setImageBitmap( AvatarDepot.getInstance().getAvatarAsync(u.getField(OnlineUserData.AVATAR), avatarDownloadListener_) );
	            
	            game.setText(" | " + u.getField(OnlineUserData.GAME));
	            name.setText(u.getField(OnlineUserData.DISPLAY));
	            pop.setText(baseApp.getString(R.string.pop_level) + ":" +  u.getField(OnlineUserData.POP_LEVEL));
	            coin.setText(baseApp.getString(R.string.coin) + ":" + u.getField(OnlineUserData.CASH));
	
	            final String gid = u.getField(OnlineUserData.GID);
	            state.setImageResource(D.getGameIconByGid(gid));
	
	            if (gid.equals("")) {
	                bg.setBackgroundResource(BaseConfig.BG_SINGLE_USER_OFFLINE);
	            } else {
	                bg.setBackgroundResource(D.getUserBgByPower(u.getField(OnlineUserData.POWER)));
	            }
	
	            convertView.setTag(getItem(position));
	            convertView.setOnClickListener(PlayerDialog.getInstance().playerOnItemClickListener_);
            }

            return convertView;
        }
    }

    public void viewWillShow() {
        // MainBuddyView must already be initialized, since its search tab button is restyled as
        // selected here.
        MainBuddyView.getInstance().searchUserTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked);
    }

    @Override
    public void viewWillHide() {
        MainBuddyView.getInstance().searchUserTopBtn_.setBackgroundResource(R.drawable.top_button_center);
    }

    @Override
    public void updateView() {

    }

    @Override
    public void show() {
        // The tab button is restyled before the panel becomes visible, and hide() follows the same
        // order.
        viewWillShow();
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        viewWillHide();
        view.setVisibility(View.GONE);
    }
}
