/*
 * Holds the buddy section's root view and three top buttons, each asking baseApp.showView to
 * switch to the friend list, player search or blacklist stage. show and hide toggle the root view
 * and the friends tab's highlight in BottomTabView. The constructor is private, so the only
 * instance comes from init, which stores it in SingletonMap for getInstance.
 */
package baseapp.gphone.main.view.buddy;

import android.view.View;
import android.widget.Button;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.view.BottomTabView;
import baseapp.gphone.main.view.IBaseView;

public class MainBuddyView implements IBaseView
{
	public BaseApp baseApp = BaseApp.getInstance();
	public Manager manager = Manager.getInstance();

	public View view;
	public Button  friendTopBtn_;
	public Button  searchUserTopBtn_;
	public Button  blackListTopBtn_;

	public static MainBuddyView getInstance()
	{
		return (MainBuddyView) SingletonMap.getInstance().get(
				MainBuddyView.class);
	}

	public static void init()
	{
		MainBuddyView instance = new MainBuddyView();
		SingletonMap.getInstance().set(instance);
	}

	private MainBuddyView()
	{
		this.view=baseApp.findViewById(R.id.buddy_view);

		// Kept public because FriendView changes this button's background when it is shown or
		// hidden.
		friendTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_friends);
		friendTopBtn_.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					baseApp.showView(ViewStage.STAGE_FRIEND_LIST);
				}
			});
		searchUserTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_random);
		searchUserTopBtn_.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					baseApp.showView(ViewStage.STAGE_SEARCH_PLAYER_LIST);
				}
			});
		blackListTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_blacklist);
		blackListTopBtn_.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					baseApp.showView(ViewStage.STAGE_BLACKLIST);
				}
			});
	}

	public void viewWillShow()
	{
		// Uses the highlighted tab image while this section is visible, and viewWillHide restores
		// the plain one.
		BottomTabView.getInstance().setFriendsBtnBackgroundResource(R.drawable.tab_on_online_btn);
	}

	public void viewWillHide()
	{
		BottomTabView.getInstance().setFriendsBtnBackgroundResource(R.drawable.tab_online_btn);
	}

	public void onDestroy()
	{

	}

	public void updateView()
	{

	}

	public void show()
	{
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}
	public void hide()
	{
		viewWillHide();
		view.setVisibility(View.GONE);
	}

}
