/*
 * Holds the container for the lobby and leaderboard area and its three top buttons. New game fires
 * CreateGameRoomDialogShouldShow, while lobby and leaderboard ask BaseApp to show their stages.
 * Showing or hiding it switches the bottom tab's lobby button between its on and off images.
 * GameRoomListView sets gameLobbyTopBtn_'s background directly to mark it selected, so this
 * instance must exist before the room list is shown.
 */
package baseapp.gphone.main.view.game;

import android.view.View;
import android.widget.Button;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.view.BottomTabView;
import baseapp.gphone.main.view.IBaseView;

public class MainGameView implements IBaseView {

	public BaseApp baseApp;
	public Manager manager;
	
	public Button newGameTopBtn_;
	/**
	 * Public because GameRoomListView changes its background on show and hide.
	 */
	public Button gameLobbyTopBtn_;
	public Button leaderboardTopBtn_;

	public View view;

	public static MainGameView getInstance() {
		return (MainGameView) SingletonMap.getInstance().get(MainGameView.class);
	}
	
	// init must be called before show this view
	public static void init() {
		MainGameView view = new MainGameView();
		SingletonMap.getInstance().set(view);
	}

	@Override
	public void updateView() {
	}

	@Override
	public void onDestroy() {
		// do nothing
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

	private MainGameView() {
		this.baseApp = BaseApp.getInstance();
		this.manager = Manager.getInstance();

		// The view and buttons are found on the activity, so the layout with these ids must
		// already be set when init runs.
		view = baseApp.findViewById(R.id.game_lobby_leaderboard_view);
		
		newGameTopBtn_ = (Button)baseApp.findViewById(R.id.top_button_new_game);
		newGameTopBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HandlerEventInvoker.execute(EventDict.CreateGameRoomDialogShouldShow) ;
			}
		});
		gameLobbyTopBtn_ = (Button)baseApp.findViewById(R.id.top_button_lobby);
		gameLobbyTopBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				baseApp.showView(ViewStage.STAGE_GAME_LOBBY);
			}
		});
		leaderboardTopBtn_ =  (Button)baseApp.findViewById(R.id.top_button_leaderboard);		
		leaderboardTopBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				baseApp.showView(ViewStage.STAGE_LEADERBOARD);
			}	
		});
	}
	
	@Override
	public void viewWillShow() {
		// Same tab image GameRoomListView sets on show; hiding this view switches it back to the
		// off image.
		BottomTabView.getInstance().setLobbyBtnBackgroundResource(
				R.drawable.tab_on_lobby_btn);
	}

	@Override
	public void viewWillHide() {
		BottomTabView.getInstance().setLobbyBtnBackgroundResource(
				R.drawable.tab_lobby_btn);
	}
}
