/*
 * Shows a ranking list screen whose rows come from a ScoreBoard held by the inner adapter, with
 * the rank type and range kept on the RankScoreOptionDialog singleton rather than here. init
 * builds the single instance and registers it in SingletonMap, and getInstance reads it back, so
 * init must run first and only once the activity already holds the layout ids the constructor
 * looks up. The four buttons write the rank type, and for two of them also the range, into the
 * dialog, then either open it or ask it to fetch at once. getView reads that same rank type, plus
 * BaseConfig.WEB_AVATAR_ENABLED, to choose and fill a row layout, and tags each row so that a
 * click can open PlayerDialog. show clears the rows and requests a fresh ranking before making the
 * view visible; hide restores the top button and hides the view.
 */
package baseapp.gphone.main.view.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.ScoreBoard;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.dialog.PlayerDialog;
import baseapp.gphone.main.dialog.RankScoreOptionDialog;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.WebViewExt;

/**
 * Screen controller reached through the IBaseView calls show, hide, viewWillShow and viewWillHide;
 * every widget field is filled once in the private constructor.
 */
public class LeaderboardView implements IBaseView {
	public BaseApp baseApp;
	public Manager manager;
	
	public View view;
	
	public Button rankGameBtn_;
	public Button rankScoreBtn_;
	public Button rankPopBtn_;
	public Button rankCoinBtn_;
	public TextView leaderboardTitleTV_;
	public LeaderboardAdapter leaderboardAdapter_;
	public ListView leaderboardLV_;
	
	/**
	 * Returns whatever init stored in SingletonMap under this class, so callers must not reach it
	 * before init has run.
	 */
	public static LeaderboardView getInstance() {
		return (LeaderboardView)SingletonMap.getInstance().get(LeaderboardView.class);
	}
	
	/**
	 * Each call builds a new instance and stores it through SingletonMap.set; the constructor runs
	 * findViewById on BaseApp, so the activity's layout must already hold these ids.
	 */
	public static void init() {
		LeaderboardView instance = new LeaderboardView();
		SingletonMap.getInstance().set(instance);
	}
	
	private LeaderboardView() {
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		// Root container of the screen; show and hide only toggle its visibility.
		view = baseApp.findViewById(R.id.userranklistview);
		leaderboardLV_ = (ListView)(baseApp.findViewById(R.id.userranklist));
		// The adapter is created empty and attached at once, so the list shows nothing until rows
		// arrive through update.
		leaderboardAdapter_ = new LeaderboardAdapter(baseApp);
		leaderboardLV_.setAdapter(leaderboardAdapter_);
		
		leaderboardTitleTV_ = (TextView)(baseApp.findViewById(R.id.userrank_title));
		// The title is set once here; none of the buttons below change it.
		leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_daily_score));
		
		rankGameBtn_ = (Button)(baseApp.findViewById(R.id.sub_button_rank_game));
	    // The game button sets the rank type to the game_id string resource, the same value
	    // getView compares against, and then opens the option dialog so the user can choose how to
	    // rank.
	    rankGameBtn_.setOnClickListener(new View.OnClickListener(){
		     public void onClick(View v){
                 RankScoreOptionDialog.getInstance().rankType_ = baseApp.getString(R.string.game_id);
			     RankScoreOptionDialog.getInstance().showRankScoreDialog();
		     }
		});
	  
	    // The score button works the same way but with the literal "score" type, and the dialog
	    // decides the range.
	    rankScoreBtn_ = (Button)(baseApp.findViewById(R.id.sub_button_rank_score));
	    rankScoreBtn_.setOnClickListener(new View.OnClickListener(){
		     public void onClick(View v){
                 RankScoreOptionDialog.getInstance().rankType_ = "score";
			     RankScoreOptionDialog.getInstance().showRankScoreDialog();
		     }
		});
	  
	    rankPopBtn_ = (Button)(baseApp.findViewById(R.id.sub_button_rank_pop));
	    // The popularity and coin buttons skip the dialog: they reset rankRange_ to an empty
	    // string, set the type and fetch straight away through updateUserRank.
	    rankPopBtn_.setOnClickListener(new View.OnClickListener(){
		     public void onClick(View v){
			     RankScoreOptionDialog.getInstance().rankRange_ = "";
                 RankScoreOptionDialog.getInstance().rankType_ = "popularity";
                 RankScoreOptionDialog.getInstance().updateUserRank();
		     }
		});
	  
	    rankCoinBtn_ = (Button)(baseApp.findViewById(R.id.sub_button_rank_coin));
	    rankCoinBtn_.setOnClickListener(new View.OnClickListener(){
		     public void onClick(View v){
			     RankScoreOptionDialog.getInstance().rankRange_ = "";
                 RankScoreOptionDialog.getInstance().rankType_ = "cash";
                 RankScoreOptionDialog.getInstance().updateUserRank();
		     }
		});
	}
	
	/**
	 * List adapter over ScoreBoard rows, each a String[] read with the ScoreBoard column constants
	 * (AVATAR, UID, NAME, RANK, SCORE and so on).
	 */
	public class LeaderboardAdapter extends BaseAdapter {
		public ScoreBoard data_;
		public LayoutInflater inflater_;
		public IAvatarDownloadListener avatarDownloadListener_;
		
		public LeaderboardAdapter(BaseApp context) {
			// Cache the LayoutInflater to avoid asking for a new one each time.
			inflater_ = context.getLayoutInflater();
			data_ = new ScoreBoard();
			
			// When an avatar download finishes, this listener redraws the list so that rows built
			// through getAvatarAsync can pick up the downloaded bitmap on their next getView.
			avatarDownloadListener_ = new IAvatarDownloadListener() {
				public void onAvatarDownloaded() {
					notifyDataSetChanged();
				}
			};
		}
		
		/**
		 * The row count comes straight from the ScoreBoard, so clear drops it to zero and each
		 * update adds one.
		 */
		public int getCount() {
			return data_.count();
		}

		/**
		 * Builds the player record for a row from its avatar, uid, name and power columns. Returns
		 * null when the row is missing.
		 */
		public Object getItem(int position) {
			String[] user = getData(position);
			OnlineUserData userData = null;
			
			if (user != null) {
				userData = new OnlineUserData();
				userData.setField(OnlineUserData.AVATAR, user[ScoreBoard.AVATAR]);
				userData.setField(OnlineUserData.UID, user[ScoreBoard.UID]);
				userData.setField(OnlineUserData.DISPLAY, user[ScoreBoard.NAME]);
				userData.setField(OnlineUserData.POWER, user[ScoreBoard.POWER]);
			}
			
			return userData;
		}
		
		/**
		 * Any exception from ScoreBoard.get, such as an out-of-range position, is printed and
		 * turned into null; getItem, getView and the click path all treat null as "no row".
		 */
		public String[] getData(int position) {
			String[] user = null;
			
			try {
				user = data_.get(position);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return user;
		}
		
		/**
		 * Empties the rows and tells the list to redraw; viewWillShow calls this before asking for
		 * a new ranking.
		 */
		public void clear() {
			data_.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Appends one row and redraws at once, so a ranking of n players causes n redraws.
		 */
		public void update(String[] user) {
			data_.add(user);
			notifyDataSetChanged();
		}
		
		/**
		 * Row ids are positions, so an id is only valid until the rows change.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or reuses a row for one entry. When the entry is missing, convertView is returned
		 * unchanged, and that may be null. Otherwise a recycled view is reused only if its
		 * LeaderboardTag carries the current rank type; if not, the layout for that type is
		 * inflated. Popularity rows, coin rows and score/game rows each use their own layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			String[] user = getData(position);
			
			if (user == null) { return view; }
			
			if (BaseConfig.WEB_AVATAR_ENABLED) {
			    // The rank type is read from the dialog on every bind, so after the type changes,
			    // a recycled row from the old type fails the tag check below and is inflated
			    // again.
			    if (RankScoreOptionDialog.getInstance().rankType_.equals("popularity")) {
					if (view == null || !((LeaderboardTag)(view.getTag())).rankType.equals(RankScoreOptionDialog.getInstance().rankType_)) {
						view = inflater_.inflate(R.layout.single_pop_rank_user_web, null);
				    	WebViewExt webView = (WebViewExt)(view.findViewById(R.id.pop_rank_userimg));
						// A freshly inflated web row loads the avatar page once; reused rows skip
						// this and only get the setAvatar call below.
						webView.loadJSandURL(null, "file:///android_asset/AvatarView.html");
					}

					// The tag is replaced on every bind, so the click listener always sees the
					// player currently shown in the row and not the one the view was first built
					// for.
					view.setTag(new LeaderboardTag(RankScoreOptionDialog.getInstance().rankType_, getItem(position)));
					view.setOnClickListener(leaderboardOnItemClickListener_);
					
					View popRankBackground = view.findViewById(R.id.pop_rank_bg);
					TextView popRankNo = (TextView)(view.findViewById(R.id.pop_rank_number));
					TextView popRankUserName = (TextView)(view.findViewById(R.id.pop_rank_username));
					TextView popRankPopPoint = (TextView)(view.findViewById(R.id.pop_rank_pop_point));
					TextView popRankLevel = (TextView)(view.findViewById(R.id.pop_rank_pop_level));
					WebViewExt rankUserImg = (WebViewExt)(view.findViewById(R.id.pop_rank_userimg));
					rankUserImg.loadUrl("javascript:setAvatar(\"" + escapeJsString(D.getAvatarURL(user[ScoreBoard.AVATAR])) + "\")");
					
					// Position 0 is always drawn as the viewer's own entry: the "me" background,
					// the "you" label and the "your global ranking" prefix. Every other row shows
					// the player's name and the plain global ranking.
					if (position == 0) {
						popRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_ME);
						popRankUserName.setText(baseApp.getString(R.string.big_you));
						popRankNo.setText(baseApp.getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						popRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_OTHER);
						popRankNo.setText(baseApp.getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						popRankUserName.setText(user[ScoreBoard.NAME]);
					}
					
					// In popularity rankings the SCORE column carries the popularity points, shown
					// beside the LEVEL column.
					popRankPopPoint.setText(baseApp.getString(R.string.pop) + ": " + user[ScoreBoard.SCORE]);
					popRankLevel.setText(baseApp.getString(R.string.pop_level) + ": " + user[ScoreBoard.LEVEL]);
				} else if (RankScoreOptionDialog.getInstance().rankType_.equals("cash")) {
					if (view == null || !((LeaderboardTag)(view.getTag())).rankType.equals(RankScoreOptionDialog.getInstance().rankType_)) {
						view = inflater_.inflate(R.layout.single_coin_rank_user_web, null);
				    	WebViewExt webView = (WebViewExt)(view.findViewById(R.id.coin_rank_userimg));
						webView.loadJSandURL(null, "file:///android_asset/AvatarView.html");
					}

					view.setTag(new LeaderboardTag(RankScoreOptionDialog.getInstance().rankType_, getItem(position)));
					view.setOnClickListener(leaderboardOnItemClickListener_);
					
					View coinRankBackground = view.findViewById(R.id.coin_rank_bg);
					TextView coinRankNo = (TextView)(view.findViewById(R.id.coin_rank_number));
					TextView coinRankUserName = (TextView)(view.findViewById(R.id.coin_rank_username));
					TextView coinRankCoinPoint = (TextView)(view.findViewById(R.id.coin_rank_coin_point));
					WebViewExt rankUserImg = (WebViewExt)(view.findViewById(R.id.coin_rank_userimg));
					rankUserImg.loadUrl("javascript:setAvatar(\"" + escapeJsString(D.getAvatarURL(user[ScoreBoard.AVATAR])) + "\")");
					
					if (position == 0) {
						coinRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_ME);
						coinRankUserName.setText(baseApp.getString(R.string.big_you));
						coinRankNo.setText(baseApp.getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						coinRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_OTHER);
						coinRankNo.setText(baseApp.getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						coinRankUserName.setText(user[ScoreBoard.NAME]);
					}
					
					// Coin rows show only the COIN column besides rank and name.
					coinRankCoinPoint.setText(baseApp.getString(R.string.coin) + ": " + user[ScoreBoard.COIN]);
				} else if (RankScoreOptionDialog.getInstance().rankType_.equals("score")
						|| RankScoreOptionDialog.getInstance().rankType_.equals(baseApp.getString(R.string.game_id))) {
					// The score and game types share one web layout; only the label on the score
					// column differs between them.
					if (view == null || !((LeaderboardTag)(view.getTag())).rankType.equals(RankScoreOptionDialog.getInstance().rankType_)) {
						view = inflater_.inflate(R.layout.single_rank_user_web, null);
				    	WebViewExt webView = (WebViewExt)(view.findViewById(R.id.grankuserimg));
						webView.loadJSandURL(null, "file:///android_asset/AvatarView.html");
					}

					view.setTag(new LeaderboardTag(RankScoreOptionDialog.getInstance().rankType_, getItem(position)));
					view.setOnClickListener(leaderboardOnItemClickListener_);
					
					View scoreRankBackground = view.findViewById(R.id.grank_bg);
					TextView scoreRankNo = (TextView)(view.findViewById(R.id.granknumber));
					TextView scoreRankUserName = (TextView)(view.findViewById(R.id.grankusername));
					TextView scoreRankScore = (TextView)(view.findViewById(R.id.grankuserscore));
					TextView scoreRankCoin = (TextView)(view.findViewById(R.id.grankcoin));
					TextView scoreRankLevel = (TextView)(view.findViewById(R.id.grankuserlevel));
					TextView scoreRankWinLose = (TextView)(view.findViewById(R.id.grankuserwinlose));
					TextView scoreRankTieQuit = (TextView)(view.findViewById(R.id.grankusertiequit));
					WebViewExt rankUserImg = (WebViewExt)(view.findViewById(R.id.grankuserimg));
					rankUserImg.loadUrl("javascript:setAvatar(\"" + escapeJsString(D.getAvatarURL(user[ScoreBoard.AVATAR])) + "\")");
					
					if (position == 0) {
						scoreRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_ME);
						scoreRankUserName.setText(baseApp.getString(R.string.big_you));
						scoreRankNo.setText(baseApp.getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						scoreRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_OTHER);
						scoreRankNo.setText(baseApp.getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						scoreRankUserName.setText(user[ScoreBoard.NAME]);
					}
					
					// The "+" marks the score column as a score gained, not a total; the game ranking shows it as elo.
					scoreRankScore.setText(RankScoreOptionDialog.getInstance().rankType_.equals("score")
							? baseApp.getString(R.string.score) + ": +" + user[ScoreBoard.SCORE] : baseApp.getString(R.string.elo) + ": " + user[ScoreBoard.SCORE]);
					scoreRankCoin.setText(baseApp.getString(R.string.coin) + ": " + user[ScoreBoard.COIN]);
					scoreRankLevel.setText(baseApp.getString(R.string.pop_level) + ": " + user[ScoreBoard.LEVEL]);
					scoreRankWinLose.setText(baseApp.getString(R.string.win) + ":" + user[ScoreBoard.WIN] + " " +
					                      baseApp.getString(R.string.lose) + ":" + user[ScoreBoard.LOSE]);
					scoreRankTieQuit.setText(baseApp.getString(R.string.tie) + ":" + user[ScoreBoard.TIE] + " " +
					                      baseApp.getString(R.string.quit) + ":" + user[ScoreBoard.QUIT]);
				}
			} else {
			    // Without web avatars, rows use ImageView layouts. getAvatarAsync returns a bitmap
			    // at once, which is set directly, and the adapter's listener redraws the list once
			    // a download completes.
			    if (RankScoreOptionDialog.getInstance().rankType_.equals("popularity")) {
					if (view == null || !((LeaderboardTag)(view.getTag())).rankType.equals(RankScoreOptionDialog.getInstance().rankType_)) {
						view = inflater_.inflate(R.layout.single_pop_rank_user, null);
					}
	
					view.setTag(new LeaderboardTag(RankScoreOptionDialog.getInstance().rankType_, getItem(position)));
					view.setOnClickListener(leaderboardOnItemClickListener_);
					
					View popRankBackground = view.findViewById(R.id.pop_rank_bg);
					TextView popRankNo = (TextView)(view.findViewById(R.id.pop_rank_number));
					TextView popRankUserName = (TextView)(view.findViewById(R.id.pop_rank_username));
					TextView popRankPopPoint = (TextView)(view.findViewById(R.id.pop_rank_pop_point));
					TextView popRankLevel = (TextView)(view.findViewById(R.id.pop_rank_pop_level));
					ImageView rankUserImg = (ImageView)(view.findViewById(R.id.pop_rank_userimg));
					rankUserImg.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(user[ScoreBoard.AVATAR], avatarDownloadListener_));
				    
					if (position == 0) {
						popRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_ME);
						popRankUserName.setText(baseApp.getString(R.string.big_you));
						popRankNo.setText(baseApp.getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						popRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_OTHER);
						popRankNo.setText(baseApp.getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						popRankUserName.setText(user[ScoreBoard.NAME]);
					}
					
					popRankPopPoint.setText(baseApp.getString(R.string.pop) + ": " + user[ScoreBoard.SCORE]);
					popRankLevel.setText(baseApp.getString(R.string.pop_level) + ": " + user[ScoreBoard.LEVEL]);
			    } else if (RankScoreOptionDialog.getInstance().rankType_.equals("cash")) {
					if (view == null || !((LeaderboardTag)(view.getTag())).rankType.equals(RankScoreOptionDialog.getInstance().rankType_)) {
						view = inflater_.inflate(R.layout.single_coin_rank_user, null);
					}
	
					view.setTag(new LeaderboardTag(RankScoreOptionDialog.getInstance().rankType_, getItem(position)));
					view.setOnClickListener(leaderboardOnItemClickListener_);
					
					View coinRankBackground = view.findViewById(R.id.coin_rank_bg);
					TextView coinRankNo = (TextView)(view.findViewById(R.id.coin_rank_number));
					TextView coinRankUserName = (TextView)(view.findViewById(R.id.coin_rank_username));
					TextView coinRankCoinPoint = (TextView)(view.findViewById(R.id.coin_rank_coin_point));
					ImageView rankUserImg = (ImageView)(view.findViewById(R.id.coin_rank_userimg));
					rankUserImg.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(user[ScoreBoard.AVATAR], avatarDownloadListener_));
					
					if (position == 0) {
						coinRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_ME);
						coinRankUserName.setText(baseApp.getString(R.string.big_you));
						coinRankNo.setText(baseApp.getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						coinRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_OTHER);
						coinRankNo.setText(baseApp.getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						coinRankUserName.setText(user[ScoreBoard.NAME]);
					}
					
					coinRankCoinPoint.setText(baseApp.getString(R.string.coin) + ": " + user[ScoreBoard.COIN]);
			    } else if (RankScoreOptionDialog.getInstance().rankType_.equals("score")) {
					// The score layout shows the SCORE column as a gain with a "+" sign, together
					// with coin, level and win, lose, tie and quit counts.
					if (view == null || !((LeaderboardTag)(view.getTag())).rankType.equals(RankScoreOptionDialog.getInstance().rankType_)) {
						view = inflater_.inflate(R.layout.single_rank_user, null);
					}
	
					view.setTag(new LeaderboardTag(RankScoreOptionDialog.getInstance().rankType_, getItem(position)));
					view.setOnClickListener(leaderboardOnItemClickListener_);
					
					View scoreRankBackground = view.findViewById(R.id.grank_bg);
					TextView scoreRankNo = (TextView)(view.findViewById(R.id.granknumber));
					TextView scoreRankUserName = (TextView)(view.findViewById(R.id.grankusername));
					TextView scoreRankScore = (TextView)(view.findViewById(R.id.grankuserscore));
					TextView scoreRankCoin = (TextView)(view.findViewById(R.id.grankcoin));
					TextView scoreRankLevel = (TextView)(view.findViewById(R.id.grankuserlevel));
					TextView scoreRankWinLose = (TextView)(view.findViewById(R.id.grankuserwinlose));
					TextView scoreRankTieQuit = (TextView)(view.findViewById(R.id.grankusertiequit));
					ImageView rankUserImg = (ImageView)(view.findViewById(R.id.grankuserimg));
					rankUserImg.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(user[ScoreBoard.AVATAR], avatarDownloadListener_));
					
					if (position == 0) {
						scoreRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_ME);
						scoreRankUserName.setText(baseApp.getString(R.string.big_you));
						scoreRankNo.setText(baseApp.getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						scoreRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_OTHER);
						scoreRankNo.setText(baseApp.getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						scoreRankUserName.setText(user[ScoreBoard.NAME]);
					}
					
					scoreRankScore.setText(baseApp.getString(R.string.score) + ": +" + user[ScoreBoard.SCORE]);
					scoreRankCoin.setText(baseApp.getString(R.string.coin) + ": " + user[ScoreBoard.COIN]);
					scoreRankLevel.setText(baseApp.getString(R.string.pop_level) + ": " + user[ScoreBoard.LEVEL]);
					scoreRankWinLose.setText(baseApp.getString(R.string.win) + ":" + user[ScoreBoard.WIN] + " " +
					                      baseApp.getString(R.string.lose) + ":" + user[ScoreBoard.LOSE]);
					scoreRankTieQuit.setText(baseApp.getString(R.string.tie) + ":" + user[ScoreBoard.TIE] + " " +
					                      baseApp.getString(R.string.quit) + ":" + user[ScoreBoard.QUIT]);
			    } else if (RankScoreOptionDialog.getInstance().rankType_.equals(baseApp.getString(R.string.game_id))) {
					// The game ranking reuses the score layout; recycling still goes by the tag's
					// rank type, so score rows and game rows never share a view.
					if (view == null || !((LeaderboardTag)(view.getTag())).rankType.equals(RankScoreOptionDialog.getInstance().rankType_)) {
						view = inflater_.inflate(R.layout.single_rank_user, null);
					}
	
					view.setTag(new LeaderboardTag(RankScoreOptionDialog.getInstance().rankType_, getItem(position)));
					view.setOnClickListener(leaderboardOnItemClickListener_);
					
					View scoreRankBackground = view.findViewById(R.id.grank_bg);
					TextView scoreRankNo = (TextView)(view.findViewById(R.id.granknumber));
					TextView scoreRankUserName = (TextView)(view.findViewById(R.id.grankusername));
					TextView scoreRankScore = (TextView)(view.findViewById(R.id.grankuserscore));
					TextView scoreRankCoin = (TextView)(view.findViewById(R.id.grankcoin));
					TextView scoreRankLevel = (TextView)(view.findViewById(R.id.grankuserlevel));
					TextView scoreRankWinLose = (TextView)(view.findViewById(R.id.grankuserwinlose));
					TextView scoreRankTieQuit = (TextView)(view.findViewById(R.id.grankusertiequit));
					ImageView rankUserImg = (ImageView)(view.findViewById(R.id.grankuserimg));
					rankUserImg.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(user[ScoreBoard.AVATAR], avatarDownloadListener_));
					
					if (position == 0) {
						scoreRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_ME);
						scoreRankUserName.setText(baseApp.getString(R.string.big_you));
						scoreRankNo.setText(baseApp.getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						scoreRankBackground.setBackgroundResource(BaseConfig.BG_SINGLE_RANK_OTHER);
						scoreRankNo.setText(baseApp.getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						scoreRankUserName.setText(user[ScoreBoard.NAME]);
					}
					
					// The score column is shown here as elo without the "+" sign used for the score
					// ranking.
					scoreRankScore.setText(baseApp.getString(R.string.elo) + ": " + user[ScoreBoard.SCORE]);
					scoreRankCoin.setText(baseApp.getString(R.string.coin) + ": " + user[ScoreBoard.COIN]);
					scoreRankLevel.setText(baseApp.getString(R.string.pop_level) + ": " + user[ScoreBoard.LEVEL]);
					scoreRankWinLose.setText(baseApp.getString(R.string.win) + ":" + user[ScoreBoard.WIN] + " " +
					                      baseApp.getString(R.string.lose) + ":" + user[ScoreBoard.LOSE]);
					scoreRankTieQuit.setText(baseApp.getString(R.string.tie) + ":" + user[ScoreBoard.TIE] + " " +
					                      baseApp.getString(R.string.quit) + ":" + user[ScoreBoard.QUIT]);
			    }
			}
			
			// If the rank type matches none of the branches, the untouched convertView is
			// returned, just as for a missing entry.
			return view;
		}
	}
	
	/**
	 * Row tag holding the rank type that decides whether a view can be recycled, and the
	 * OnlineUserData built by getItem for the click handler.
	 */
	final class LeaderboardTag {
		public Object userData;
		public String rankType;
	
		public LeaderboardTag(String rankType, Object userData) {
			this.userData = userData;
			this.rankType = rankType;
		}
	}
	
	/**
	 * Shared by every row: copies the clicked row's player into PlayerDialog, fills its avatar and
	 * display line, and shows the dialog.
	 */
	public View.OnClickListener leaderboardOnItemClickListener_ = new View.OnClickListener() {
		public void onClick(View v) {
			PlayerDialog playerDialog = PlayerDialog.getInstance();
			// getItem supplies either an OnlineUserData or null for the tag, so the cast holds,
			// and null stops the click here.
			playerDialog.selectedPlayer_ = (OnlineUserData)((LeaderboardTag)(v.getTag())).userData;
			if (playerDialog.selectedPlayer_ == null) { return; }
			// Players with power role 25 or higher are not shown in the player dialog.
	        if (UserPower.equalsOrLargerThanRole(Integer.parseInt(playerDialog.selectedPlayer_.getField(OnlineUserData.POWER)), UserPower.SUPER_ADMIN)) { return; }
	        
			// The dialog's avatar is set the same way the rows set theirs: a setAvatar script call
			// with the escaped URL, or a bitmap from AvatarDepot.
			if (BaseConfig.WEB_AVATAR_ENABLED) {
				playerDialog.playerAvaWV_.loadUrl("javascript:setAvatar(\"" + escapeJsString(D.getAvatarURL(playerDialog.selectedPlayer_.getField(OnlineUserData.AVATAR))) + "\")");
			} else {
		        // No listener is passed here, so the dialog keeps whatever bitmap getAvatarAsync
		        // returns at the moment of the click.
		        playerDialog.playerAvaIV_.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(playerDialog.selectedPlayer_.getField(OnlineUserData.AVATAR), null));
			}
			
	        // The display line reads as the name followed by the uid in brackets, for example
	        // "Alex (1234)".
	        playerDialog.playerDispTV_.setText(playerDialog.selectedPlayer_.getField(OnlineUserData.DISPLAY) + " (" + playerDialog.selectedPlayer_.getField(OnlineUserData.UID) + ")");
	        playerDialog.mDialog.show();
		}
	};
	
	private static String escapeJsString(String value) {
		// String.valueOf turns a null value into the four letters "null", so the result is never
		// null.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++) { sb.append('0'); }
				sb.append(hex);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Highlights the leaderboard top button, empties the list and asks the dialog for a new
	 * ranking using whatever type and range it last held.
	 */
	public void viewWillShow() {
		MainGameView.getInstance().leaderboardTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
		leaderboardAdapter_.clear();
		RankScoreOptionDialog.getInstance().updateUserRank();
	}
	
	/**
	 * Only ever makes the game-rank button visible; nothing in this class hides it again.
	 */
	public void showGameRankButton() {
		rankGameBtn_.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores the normal leaderboard top button background; the rows are left in place until the
	 * next viewWillShow clears them.
	 */
	public void viewWillHide() {
		MainGameView.getInstance().leaderboardTopBtn_.setBackgroundResource(R.drawable.top_button_right);
	}
	
	/**
	 * Nothing to refresh here; the list redraws itself through the adapter's notifyDataSetChanged
	 * calls.
	 */
	public void updateView() {
	}
	
	public void onDestroy() {
	}
	
	/**
	 * viewWillShow runs before the view becomes visible, so the list is already empty when it
	 * appears and fills as rows arrive.
	 */
	public void show() {
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * viewWillHide runs first, and GONE removes the view from layout rather than only hiding it.
	 */
	public void hide() {
		viewWillHide();
		view.setVisibility(View.GONE);
	}
}
