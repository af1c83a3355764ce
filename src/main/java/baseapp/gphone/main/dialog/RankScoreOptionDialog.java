/*
 * Lets the player pick a leaderboard time range (daily, weekly, monthly or yearly) from a radio
 * group, then updates the shared LeaderboardView and asks Manager for that leaderboard. init
 * creates the single instance and stores it in SingletonMap, which getInstance reads back. On
 * Next, the checked radio button sets rankRange_. updateUserRank then sets the leaderboard title,
 * clears its rows, shows a progress dialog and calls Manager.getLeaderboard with rankRange_ and
 * rankType_. The dialog hides afterwards whatever was chosen.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.view.game.LeaderboardView;

public class RankScoreOptionDialog implements IBaseDialog {
	public BaseApp baseApp;
	public Manager manager;
	public Dialog mDialog;
	
	public Button rankScoreOptionNextBtn_;
	public Button rankScoreOptionCancelBtn_;
	public RadioGroup rankScoreOptionRG_;
	
	/**
	 * Chooses the branch in updateUserRank: "score", "cash" and "popularity" are matched by name,
	 * and any other value falls to the game-rank branch.
	 */
	public String rankType_ = "score"; // default rank type
	/**
	 * Kept between openings, so a later updateUserRank reuses the last range chosen.
	 */
	public String rankRange_ = "daily"; // default rank range
	
	public static RankScoreOptionDialog getInstance() {
		return (RankScoreOptionDialog) SingletonMap.getInstance().get(RankScoreOptionDialog.class);
	}

	@Override public void onDestroy() {
		if (mDialog!=null) mDialog.dismiss();
	}

	private RankScoreOptionDialog() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override public void onEvent(Object who, Object data) { onDestroy(); }
		});
		
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.rank_score_dialog);
		mDialog.findViewById(R.id.rank_score_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
		rankScoreOptionNextBtn_ = (Button) mDialog.findViewById(R.id.rank_score_ok_button);
		rankScoreOptionNextBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getCheckedRadioButtonId gives -1 when nothing is checked; then no id matches, no
				// request is made, and the dialog just hides. rankScoreOptionRG_ is assigned after
				// this listener is set, which works because the field is only read at click time.
				int id = rankScoreOptionRG_.getCheckedRadioButtonId();
				
				if (id == R.id.rank_score_0) {
					rankRange_ = "daily";
					updateUserRank();
				} else if (id == R.id.rank_score_1) {
					rankRange_ = "weekly";
					updateUserRank();
				} else if (id == R.id.rank_score_2) {
					rankRange_ = "monthly";
					updateUserRank();
				} else if (id == R.id.rank_score_3) {
					rankRange_ = "yearly";
					updateUserRank();
				}
				
				hideRankScoreDialog();
			}
		});
	
		rankScoreOptionCancelBtn_ = (Button) mDialog.findViewById(R.id.rank_score_cancel_button);
		rankScoreOptionCancelBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { mDialog.dismiss(); }
		});

		rankScoreOptionRG_ = (RadioGroup) mDialog.findViewById(R.id.rank_score_rg);
	}

	public static void init() {
		RankScoreOptionDialog instance = new RankScoreOptionDialog();
		SingletonMap.getInstance().set(instance);
	}
	
	public void updateUserRank() {
		LeaderboardView leaderboard = LeaderboardView.getInstance();
		// equals is called on rankType_, so it must not be null. Example: rankType_ "score" with
		// rankRange_ "monthly" shows the retrieving-scoreboard progress, sets the monthly score
		// title, clears the list and ends with getLeaderboard("monthly", "score").
		if (rankType_.equals("score")) {
			BaseProgressDialog.showProgressDialog(
					baseApp.getString(R.string.retrieve_scoreboard), 
					baseApp.getString(R.string.retrieving_scoreboard));
			if ("daily".equals(rankRange_)) {
				leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_daily_score));
			} else if ("weekly".equals(rankRange_)) {
				leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_weekly_score));
			} else if ("monthly".equals(rankRange_)) {
				leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_monthly_score));
			} else if ("yearly".equals(rankRange_)) {
				leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_yearly_score));
			}
			// A rankRange_ matching none of the four values leaves the previous title in place,
			// but the list is still cleared and the request still sent.
			leaderboard.leaderboardAdapter_.clear();
		} else if (rankType_.equals("cash")) {
			leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_coin));
			leaderboard.leaderboardAdapter_.clear();
			BaseProgressDialog.showProgressDialog(
					baseApp.getString(R.string.retrieve_coin_rank),
					baseApp.getString(R.string.retrieving_coin_rank));
		} else if (rankType_.equals("popularity")) {
			leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_pop));
			leaderboard.leaderboardAdapter_.clear();
			BaseProgressDialog.showProgressDialog(
					baseApp.getString(R.string.retrieve_pop_rank),
					baseApp.getString(R.string.retrieving_pop_rank));
		} else {
			// This fallback covers any other rankType_ and picks a game-rank title by range, with
			// the same unmatched-range behaviour as the score branch.
			if ("daily".equals(rankRange_)) {
				leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_daily_game));
			} else if ("weekly".equals(rankRange_)) {
				leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_weekly_game));
			} else if ("monthly".equals(rankRange_)) {
				leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_monthly_game));
			} else if ("yearly".equals(rankRange_)) {
				leaderboard.leaderboardTitleTV_.setText(baseApp.getString(R.string.rank_by_yearly_game));
			}
			leaderboard.leaderboardAdapter_.clear();
			BaseProgressDialog.showProgressDialog(
					baseApp.getString(R.string.retrieve_game_rank),
					baseApp.getString(R.string.retrieving_game_rank));
		}
		
		// Runs after every branch with the current range and type.
		manager.getLeaderboard(rankRange_, rankType_);
	}
	
	public void showRankScoreDialog() {
		mDialog.show();
	}
	
	public void hideRankScoreDialog() {
		mDialog.dismiss();
	}
}
