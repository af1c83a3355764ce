/*
 * Provides the singleton screen for the room the user is in. Its view_game_room layout is inflated
 * and added to MainViewFrame when the instance is built. show and hide run their hooks first;
 * these switch the top bar's room button image and fire GameViewWillShow or GameViewWillHide
 * through HandlerEventInvoker, so other handlers can react.
 */
package baseapp.gphone.main.view.game;

import android.view.View;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.MainViewFrame;
import baseapp.gphone.main.view.TopBarView;

public class GameRoomView implements IBaseView {

	public BaseApp baseApp;
	public Manager manager;

	public View view = null;

	public static GameRoomView getInstance() {
		return (GameRoomView) SingletonMap.getInstance()
				.get(GameRoomView.class);
	}
	/**
	 * Each call builds a new instance, which inflates and attaches another copy of the layout to
	 * the frame.
	 */
	public static void init() {
		GameRoomView view = new GameRoomView();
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

	private GameRoomView() {
		this.baseApp = BaseApp.getInstance();
		this.manager = Manager.getInstance();

		// Inflated with no parent, so the view joins the hierarchy only through addSubView below.
		view = baseApp.getLayoutInflater()
				.inflate(R.layout.view_game_room, null);

		MainViewFrame.getInstance().addSubView(view);

	}

	@Override
	public void viewWillShow() {
		TopBarView.getInstance().setRoomBtnBackgroundResource(
				R.drawable.bar_on_room_btn);
		
		HandlerEventInvoker.execute(EventDict.GameViewWillShow) ;
	}

	@Override
	public void viewWillHide() {
		TopBarView.getInstance().setRoomBtnBackgroundResource(
				R.drawable.bar_room_btn);
		
		HandlerEventInvoker.execute(EventDict.GameViewWillHide) ;
	}
}
