/*
 * Holds the game-stats list under the profile screen. The constructor binds a GameStatsAdapter to
 * the stats ListView, and getMyStats reads one game's stats back through that adapter by game id.
 * show and hide switch MainProfileView's left top button between pressed and normal before
 * changing visibility, so MainProfileView.init must have run first.
 */
package baseapp.gphone.main.view.profile;

import android.view.View;
import android.widget.ListView;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.GameStatsAdapter;
import baseapp.gphone.main.data.GameStatsData;
import baseapp.gphone.main.view.IBaseView;

public class ProfileStatsView implements IBaseView {
	
	public static ProfileStatsView getInstance() {
		return (ProfileStatsView) SingletonMap.getInstance().get(ProfileStatsView.class);
	}
	
	/**
	 * Delegates straight to the adapter, which the constructor creates, so this only works once
	 * init has run.
	 */
	public GameStatsData getMyStats(String gid) {
		return gameStatsAdapter.getStats(gid);
	}
	
	public static void init() {
		ProfileStatsView instance = new ProfileStatsView();
		SingletonMap.getInstance().set(instance);
	}
	
	// -------------------- variable ----------------------------
	public  BaseApp baseApp = BaseApp.getInstance();
	public Manager manager = Manager.getInstance();
	
	private View view;
	
	private ListView 			profileGameStatsListView_;
	public GameStatsAdapter 	gameStatsAdapter;
	
	private ProfileStatsView() {
		// These lookups run once, inside init, so the ids must be in the current layout at that
		// time.
		view = baseApp.findViewById(R.id.profile_bottom_stats_view);
		
		profileGameStatsListView_ = (ListView) baseApp.findViewById(R.id.profile_bottom_stats);
		gameStatsAdapter = new GameStatsAdapter(baseApp); 
		profileGameStatsListView_.setAdapter(gameStatsAdapter);
	}

	@Override
	public void viewWillShow() {
		// Left-hand top button pairs with this stats stage, just as the right-hand one pairs with
		// the function list.
		MainProfileView.getInstance().gameStatsTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
	}

	@Override
	public void viewWillHide() {
		MainProfileView.getInstance().gameStatsTopBtn_.setBackgroundResource(R.drawable.top_button_left);		
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void updateView() {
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

}
