/*
 * Controls the bottom tab bar. Each of the five buttons opens its own screen by firing a
 * ViewShouldShow event with that stage, but only for an authenticated user; otherwise it shows an
 * offline-mode toast. The constructor also subscribes to configuration changes, so the bar is
 * hidden during a game on a landscape screen that is not wide enough. init creates the instance
 * and registers it in SingletonMap, and the setters let other code change each button's
 * background.
 */
package baseapp.gphone.main.view;

import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.helper.ToastHelper;

public class BottomTabView implements IBaseView
{
	/**
	 * The whole bar container. show and hide switch it between VISIBLE and GONE, so a hidden bar
	 * takes no layout space.
	 */
	private View view;
	
	private Button tabLobbyBtn_;
	private Button tabChatBtn_;
	private Button tabFriendsBtn_;
	private Button tabProfileBtn_;
	private Button tabMoreBtn_;
	
	public static BottomTabView getInstance()
	{
		return (BottomTabView)SingletonMap.getInstance().get(BottomTabView.class);
	}
	
	/**
	 * Must run after the activity layout is set, because the constructor finds the bar and its
	 * buttons by id.
	 */
	public static void init()
	{
		BottomTabView instance = new BottomTabView();
		SingletonMap.getInstance().set(instance);
	}
	
	public BottomTabView()
	{
		HandlerEventRegistry.addHandler(EventDict.ActivityOnConfigurationChanged, new EventHandler()
		{
			@Override
			public void onEvent(Object who, Object data)
			{
				int orientation = ((Configuration)data).orientation;
				
				int height = MainView.getInstance().getHeight();
				int width = MainView.getInstance().getWidth();
				
				// width/height is integer division, so in a landscape game the bar hides unless
				// the main view is at least twice as wide as tall. For example, 1280x720 gives 1
				// and hides the bar, while 1600x720 gives 2 and keeps it. This handler only ever
				// hides the bar.
				if(Manager.getInstance().viewStage == ViewStage.STAGE_GAME && orientation == Configuration.ORIENTATION_LANDSCAPE && (width/height) < 2)
				{
					hide();
				}																
			}
		});
		
		BaseApp baseApp = BaseApp.getInstance();
		
		view = baseApp.findViewById(R.id.tab_bar);
		tabLobbyBtn_ = (Button)baseApp.findViewById(R.id.tab_lobby);
		tabLobbyBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// All five tabs share this guard: an unauthenticated user gets the offline-mode
				// toast and no navigation event fires.
				if(Manager.getInstance().isUserAuthenticated() == false)
				{
					ToastHelper.toastS(StringDict.getString(R.string.in_offline_mode));
				}
				else
				{
					// The sender is null and the target stage is the event data.
					HandlerEventInvoker.execute(EventDict.ViewShouldShow, null, ViewStage.STAGE_GAME_LOBBY);
				}
			}
		});
		
		tabChatBtn_ = (Button)baseApp.findViewById(R.id.tab_chat);
		tabChatBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(Manager.getInstance().isUserAuthenticated() == false)
				{
					ToastHelper.toastS(StringDict.getString(R.string.in_offline_mode));
				}
				else
				{
					HandlerEventInvoker.execute(EventDict.ViewShouldShow, null, ViewStage.STAGE_CHAT_ROOM_LIST);
				}
			}
		});
		
		tabFriendsBtn_ = (Button)baseApp.findViewById(R.id.tab_friends);
		tabFriendsBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(Manager.getInstance().isUserAuthenticated() == false)
				{
					ToastHelper.toastS(StringDict.getString(R.string.in_offline_mode));
				}
				else
				{
					HandlerEventInvoker.execute(EventDict.ViewShouldShow, null, ViewStage.STAGE_FRIEND_LIST);
				}
			}
		});
		
		tabProfileBtn_ = (Button)baseApp.findViewById(R.id.tab_profile);
		tabProfileBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(Manager.getInstance().isUserAuthenticated() == false)
				{
					ToastHelper.toastS(StringDict.getString(R.string.in_offline_mode));
				}
				else
				{
					HandlerEventInvoker.execute(EventDict.ViewShouldShow, null, ViewStage.STAGE_PROFILE_GAME_STATS);
				}
			}
		});
		
		tabMoreBtn_ = (Button)baseApp.findViewById(R.id.tab_more);
		tabMoreBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(Manager.getInstance().isUserAuthenticated() == false)
				{
					ToastHelper.toastS(StringDict.getString(R.string.in_offline_mode));
				}
				else
				{
					HandlerEventInvoker.execute(EventDict.ViewShouldShow, null, ViewStage.STAGE_SEARCH_PLAYER_LIST);
				}
			}
		});
	}
	
	/**
	 * The lifecycle hooks are empty; the bar changes only through show, hide and the configuration
	 * handler.
	 */
	@Override
	public void viewWillShow()
	{

	}
	
	@Override
	public void viewWillHide()
	{

	}
	
	@Override
	public void onDestroy()
	{
		
	}
	
	@Override
	public void updateView()
	{
		
	}
	
	@Override
	public void show()
	{
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide()
	{
		view.setVisibility(View.GONE);
	}

	/**
	 * Sets the button background by drawable resource id; the other four setters do the same for
	 * their own buttons.
	 */
	public void setFriendsBtnBackgroundResource(int rid)
	{
		tabFriendsBtn_.setBackgroundResource(rid);
	}
	
	public void setChatBtnBackgroundResource(int rid)
	{
		tabChatBtn_.setBackgroundResource(rid);
	}
	
	public void setMoreBtnBackgroundResource(int rid)
	{
		tabMoreBtn_.setBackgroundResource(rid);
	}
	
	public void setProfileBtnBackgroundResource(int rid)
	{
		tabProfileBtn_.setBackgroundResource(rid);
	}
	
	public void setLobbyBtnBackgroundResource(int rid)
	{
		tabLobbyBtn_.setBackgroundResource(rid);
	}
}
