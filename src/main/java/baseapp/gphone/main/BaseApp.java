/*
 * Runs the whole client inside one Activity, which swaps screens by hiding and showing views
 * rather than starting other activities. onCreate stores the Activity in SingletonMap, initializes
 * the managers, depots, views, dialogs and ad managers, registers event handlers, and then posts
 * the first screen. Lifecycle callbacks are forwarded as EventDict events through
 * HandlerEventInvoker, so other components react without holding the Activity. The current screen
 * is the ViewStage kept in Manager's viewStage. showView, the back key and the options menu all
 * move between stages through that field, and Manager's gameRoom and chatRoom decide some of the
 * targets.
 */
package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.BlacklistPlayerDialog;
import baseapp.gphone.main.dialog.ChangeAvatarDialog;
import baseapp.gphone.main.dialog.ChangeEmailDialog;
import baseapp.gphone.main.dialog.ChangeNameDialog;
import baseapp.gphone.main.dialog.ChangePWDialog;
import baseapp.gphone.main.dialog.ChangeReferrerDialog;
import baseapp.gphone.main.dialog.CreateAccountDialog;
import baseapp.gphone.main.dialog.DownloadUpdateDialog;
import baseapp.gphone.main.dialog.EmoHelpDialog;
import baseapp.gphone.main.dialog.ForgetAccountDialog;
import baseapp.gphone.main.dialog.FriendDialog;
import baseapp.gphone.main.dialog.GameResultDialog;
import baseapp.gphone.main.dialog.JoinChatRoomDialog;
import baseapp.gphone.main.dialog.JoinGameRoomDialog;
import baseapp.gphone.main.dialog.LogoutDialog;
import baseapp.gphone.main.dialog.PlayerDialog;
import baseapp.gphone.main.dialog.PokeDialog;
import baseapp.gphone.main.dialog.RankScoreOptionDialog;
import baseapp.gphone.main.dialog.ReconnectDialog;
import baseapp.gphone.main.dialog.SigninEmailDialog;
import baseapp.gphone.main.dialog.SignupOptionDialog;
import baseapp.gphone.main.dialog.StyledAlertDialog;
import baseapp.gphone.main.dialog.UserProfileDialog;
import baseapp.gphone.main.game.BaseGameRoom;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.helper.ToastHelper;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.ImageResourceDepot;
import baseapp.gphone.main.view.BaseView;
import baseapp.gphone.main.view.BottomTabView;
import baseapp.gphone.main.view.LoginView;
import baseapp.gphone.main.view.MainView;
import baseapp.gphone.main.view.MainViewFrame;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.buddy.BlacklistView;
import baseapp.gphone.main.view.buddy.FriendView;
import baseapp.gphone.main.view.buddy.MainBuddyView;
import baseapp.gphone.main.view.buddy.SearchUserListView;
import baseapp.gphone.main.view.chat.ChatRoomListView;
import baseapp.gphone.main.view.chat.ChatRoomView;
import baseapp.gphone.main.view.chat.MailListView;
import baseapp.gphone.main.view.chat.MainChatView;
import baseapp.gphone.main.view.chat.NewMailView;
import baseapp.gphone.main.view.chat.PrivateChatContentView;
import baseapp.gphone.main.view.chat.PrivateChatListView;
import baseapp.gphone.main.view.game.GameRoomListView;
import baseapp.gphone.main.view.game.GameRoomView;
import baseapp.gphone.main.view.game.LeaderboardView;
import baseapp.gphone.main.view.game.MainGameView;
import baseapp.gphone.main.view.profile.MainProfileView;
import baseapp.gphone.main.view.profile.ProfileFunctionView;
import baseapp.gphone.main.view.profile.ProfileStatsView;
import baseapp.gphone.monetization.admob.AdmobInterstitialManager;
import baseapp.gphone.monetization.admob.AdmobManager;

/**
 * Every screen lives in this single Activity, and other code reaches it through getInstance
 * instead of a passed reference.
 */
public class BaseApp extends Activity {

	/**
	 * Returns the object that onCreate stored under BaseApp.class. After willFinish empties the
	 * map, the lookup no longer finds this Activity.
	 */
	static public BaseApp getInstance() {
        return (BaseApp) SingletonMap.getInstance().get(BaseApp.class);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Full-screen window and music-stream volume keys are set before any content view exists.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    			
		// Registered before the init calls and the layout, so that code run from them can already
		// reach the Activity through getInstance.
		SingletonMap.getInstance().set(BaseApp.class, this);
		
		BaseHandler.init();
		Manager.init();
		
		// The layout is set before views and dialogs are initialized. Handlers are registered only
		// after that, so the two events posted next find both the views and the handlers in place.
		setContentView(R.layout.main);
        initializeViewAndDialog();
        registerEventHandlers();
    	
    	HandlerEventInvoker.post(EventDict.ActivityOnCreate, this, null);
		// Goes through the ViewShouldShow handler to showView(STAGE_LOGIN). showView does nothing
		// if Manager already holds that stage.
		HandlerEventInvoker.post(EventDict.ViewShouldShow, null, ViewStage.STAGE_LOGIN);
		
		D.e("AppInfo:", getString(R.string.package_name));
    }
	
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// The lifecycle callbacks below use execute for their events, while onCreate and
    	// onConfigurationChanged use post.
    	HandlerEventInvoker.execute(EventDict.ActivityOnStart, this, null);
    }
    
    /**
     * Full shutdown, reached from onExit when back is pressed on the login screen. The low-memory
     * and destroy handlers run before HandlerEventRegistry.onDestroy and before the singleton map
     * is emptied, so they can still use getInstance. finish comes last.
     */
    private void willFinish() {
    	HandlerEventInvoker.execute(EventDict.ActivityOnLowMemory, this, null);
    	HandlerEventInvoker.execute(EventDict.ActivityOnDestroy, this, null);
    	HandlerEventRegistry.onDestroy();
    	SingletonMap.getInstance().removeAll();
    	System.gc();	
    	finish();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	
        HandlerEventInvoker.execute(EventDict.ActivityOnStop, this, null);
    }
    
    @Override
    public void onLowMemory() {
    	super.onLowMemory();	
    	
    	HandlerEventInvoker.execute(EventDict.ActivityOnLowMemory, this, null);
    }

    /**
     * Only the superclass runs here; the app's own teardown happens in willFinish.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	HandlerEventInvoker.execute(EventDict.ActivityOnResume, this, null);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	HandlerEventInvoker.execute(EventDict.ActivityOnPause, this, null);
    }
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Memory-release handlers and a collection run first. The new Configuration is then posted
    	// as the event data for ActivityOnConfigurationChanged.
    	HandlerEventInvoker.execute(EventDict.ActivityOnLowMemory, this, null);
    	System.gc();
    	HandlerEventInvoker.post(EventDict.ActivityOnConfigurationChanged, this, newConfig);
    }
    
    /**
     * Maps event ids to Activity actions. The two toast handlers cast their data to String, so any
     * other data type throws ClassCastException. They skip the toast while the Activity is
     * finishing.
     */
    private void registerEventHandlers() {
    	HandlerEventRegistry.addHandler(EventDict.ToastShortShouldShow, new EventHandler() {
    		public void onEvent(Object who, Object data) {
    			if(!isFinishing()) BaseApp.this.toastS((String) data);
    		}
    	});
    	HandlerEventRegistry.addHandler(EventDict.ToastLongShouldShow, new EventHandler() {
    		public void onEvent(Object who, Object data) {
    			if(!isFinishing()) BaseApp.this.toastL((String) data);
    		}
    	});
    	HandlerEventRegistry.addHandler(EventDict.ActivityOnLogout, new EventHandler() {
    		public void onEvent(Object who, Object data) {
    			// Teardown order on logout: tell the user, hide any progress dialog, destroy the
    			// list views that hold server data, reset Manager, and only then switch to the
    			// login screen.
    			ToastHelper.toastL("{info}" + StringDict.getString(R.string.disconnected_from_server));
    			BaseProgressDialog.hideProgressDialog();
    			GameRoomListView.getInstance().onDestroy();
    			ChatRoomListView.getInstance().onDestroy();
    			MailListView.getInstance().onDestroy();
    			FriendView.getInstance().onDestroy();
    			BlacklistView.getInstance().onDestroy();
    			Manager.getInstance().onLogout();
    			showView(ViewStage.STAGE_LOGIN);
    		}
    	});
    	HandlerEventRegistry.addHandler(EventDict.InfoSocket_Error, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				ToastHelper.toastL("{close}" + StringDict.getString(R.string.verify_version_fail));
			}
    	});
    	HandlerEventRegistry.addHandler(EventDict.ViewShouldShow, new EventHandler() {
    		public void onEvent(Object who, Object data) {
    			// Lets any component change screens by posting ViewShouldShow with a ViewStage as
    			// data. A null stage makes the switch in hideCurrentView or showView throw.
    			showView((ViewStage)data);
    		}
    	});
    }
    
    /**
     * The avatar preference is read into BaseConfig.WEB_AVATAR_ENABLED before the depots
     * initialize, with false when it was never set. The image, avatar and emoticon depots come
     * before the views and dialogs, and the ad managers are initialized last.
     */
    public void initializeViewAndDialog() {
    	BaseConfig.WEB_AVATAR_ENABLED = PreferenceManager.getDefaultSharedPreferences(BaseApp.this).getBoolean("allow_animation_avatar", false);
    	AvatarDepot.init();
    	EmoDepot.init();
    	ImageResourceDepot.init();
    	
    	//View: 
		BaseView.init();
		MainView.init();
		MainViewFrame.init();
		BottomTabView.init();
		TopBarView.init();
		LoginView.init();
		
		//ViewForBuddy:
		BlacklistView.init();
		FriendView.init();
		MainBuddyView.init();
		SearchUserListView.init();
		
		//ViewForChat:
		ChatRoomListView.init();
		ChatRoomView.init();
		MailListView.init();
		MainChatView.init();
		NewMailView.init();
		PrivateChatContentView.init();
		PrivateChatListView.init();

		//ViewForGame:
		GameRoomListView.init();
		GameRoomView.init();
		LeaderboardView.init();
		MainGameView.init();

		//ViewForProfile
		MainProfileView.init();
		ProfileFunctionView.init();
		ProfileStatsView.init();

		//Dialog:
		PokeDialog.init();
		DownloadUpdateDialog.init();
		BlacklistPlayerDialog.init();
		ChangeAvatarDialog.init();
		ChangeEmailDialog.init();
		ChangeNameDialog.init();
		ChangePWDialog.init();
		ChangeReferrerDialog.init();
		CreateAccountDialog.init();
		EmoHelpDialog.init();
		ForgetAccountDialog.init();
		FriendDialog.init();
		GameResultDialog.init();
		JoinChatRoomDialog.init();
		JoinGameRoomDialog.init();
		PlayerDialog.init();
		RankScoreOptionDialog.init();
		SigninEmailDialog.init();
		SignupOptionDialog.init();
		UserProfileDialog.init();
		ReconnectDialog.init();
		BaseProgressDialog.init();
		LogoutDialog.init();
    	
    	AdmobManager.getInstance().init();
    	AdmobInterstitialManager.getInstance().init();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every activity result, whatever its request code, is handed to ChangeAvatarDialog.
    	ChangeAvatarDialog.getInstance().onActivityResult(requestCode, resultCode, data);
    }    
    
    /**
     * Hides the views of the stage recorded in Manager, so it must run before viewStage is
     * overwritten. MainView and BottomTabView are left alone, because each branch of showView sets
     * them itself. A stage with no case, such as STAGE_REGISTER, hides nothing.
     */
    public void hideCurrentView() {
    	ViewStage stage = Manager.getInstance().viewStage;
    	switch (stage) {
    	case STAGE_LOGIN:
			LoginView.getInstance().hide();
    		break;
    	case STAGE_GAME:
    		GameRoomView.getInstance().hide();
    		break;
    	case STAGE_FRIEND_LIST:
			MainBuddyView.getInstance().hide();
			FriendView.getInstance().hide();
    		break;
	    case STAGE_PROFILE_GAME_STATS:
			MainProfileView.getInstance().hide();
			ProfileStatsView.getInstance().hide();
    		break;
	    case STAGE_PROFILE_FUNCTION:
			MainProfileView.getInstance().hide();
			ProfileFunctionView.getInstance().hide();
    		break;
    	case STAGE_SEARCH_PLAYER_LIST:
			MainBuddyView.getInstance().hide();
			SearchUserListView.getInstance().hide();
    		break;
    	case STAGE_GAME_LOBBY:
			MainGameView.getInstance().hide();
			GameRoomListView.getInstance().hide();
    		break;
    	case STAGE_LEADERBOARD:
			MainGameView.getInstance().hide();
			LeaderboardView.getInstance().hide();
    		break;
    	case STAGE_CHAT_ROOM_LIST:
			MainChatView.getInstance().hide();
			ChatRoomListView.getInstance().hide();
    		break;
    	case STAGE_CHAT_ROOM:
			MainChatView.getInstance().hide();
			ChatRoomView.getInstance().hide();
    		break;
    	case STAGE_PRIVATE_CHAT_CONTENT:
			MainChatView.getInstance().hide();
			PrivateChatContentView.getInstance().hide();
    		break;
    	case STAGE_PRIVATE_CHAT_LIST:
			MainChatView.getInstance().hide();
			PrivateChatListView.getInstance().hide();
    		break;
    	case STAGE_MAIL_LIST:
			MainChatView.getInstance().hide();
			MailListView.getInstance().hide();
    		break;
    	case STAGE_NEW_MAIL:
			MainChatView.getInstance().hide();
			NewMailView.getInstance().hide();
    		break;
    	case STAGE_BLACKLIST:
			MainBuddyView.getInstance().hide();
			BlacklistView.getInstance().hide();
    		break;
    	}
    }
    
    /**
     * Acts only when the target differs from the recorded stage. For example, going from
     * STAGE_FRIEND_LIST to STAGE_MAIL_LIST hides MainBuddyView and FriendView, updates the top
     * bar, records STAGE_MAIL_LIST, then shows MainView, MainChatView, MailListView and
     * BottomTabView.
     */
    public void showView(ViewStage stage) {
    	if (Manager.getInstance().viewStage != stage) {
    		hideCurrentView();
    		// The top bar is refreshed for every stage except login.
    		if (stage != ViewStage.STAGE_LOGIN) TopBarView.getInstance().updateView();
    		// Recorded before the new views are shown, so a view that reads Manager's viewStage
    		// while showing sees the new stage.
    		Manager.getInstance().viewStage = stage;
        	switch (stage) {
        	case STAGE_LOGIN:
        		MainView.getInstance().hide();
        		BottomTabView.getInstance().hide();
				LoginView.getInstance().show();
        		break;
        
        	case STAGE_GAME:
        		MainView.getInstance().show();
        		BottomTabView.getInstance().hide();
				GameRoomView.getInstance().show();
        		break;
        	case STAGE_FRIEND_LIST:
        		MainView.getInstance().show();
				MainBuddyView.getInstance().show();
				FriendView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_PROFILE_GAME_STATS:
        		MainView.getInstance().show();
				MainProfileView.getInstance().show();
				ProfileStatsView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_PROFILE_FUNCTION:
        		MainView.getInstance().show();
				MainProfileView.getInstance().show();
				ProfileFunctionView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_SEARCH_PLAYER_LIST:
        		MainView.getInstance().show();
				MainBuddyView.getInstance().show();
				SearchUserListView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_GAME_LOBBY:
        		MainView.getInstance().show();
				MainGameView.getInstance().show();
				GameRoomListView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_LEADERBOARD:
        		MainView.getInstance().show();
				MainGameView.getInstance().show();
				LeaderboardView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_CHAT_ROOM_LIST:
        		MainView.getInstance().show();
				MainChatView.getInstance().show();
				ChatRoomListView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_CHAT_ROOM:
        		MainView.getInstance().show();
				ChatRoomView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_PRIVATE_CHAT_CONTENT:
        		MainView.getInstance().show();
				MainChatView.getInstance().show();
				PrivateChatContentView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_PRIVATE_CHAT_LIST:
        		MainView.getInstance().show();
				MainChatView.getInstance().show();
				PrivateChatListView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_MAIL_LIST:
        		MainView.getInstance().show();
				MainChatView.getInstance().show();
				MailListView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_NEW_MAIL:
				MainChatView.getInstance().show();
				NewMailView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	case STAGE_BLACKLIST:
        		MainView.getInstance().show();
				MainBuddyView.getInstance().show();
				BlacklistView.getInstance().show();
				BottomTabView.getInstance().show();
        		break;
        	}
    	}
    }
    
    /**
     * Back navigation by stage: login exits the app, the lobby asks through LogoutDialog, a chat
     * room or a private chat returns to its list, and register returns to login. From STAGE_GAME,
     * the player goes to the lobby if authenticated and to login if not.
     */
    public void onExit() {
    	switch (Manager.getInstance().viewStage) {
    	case STAGE_LOGIN:
    		willFinish();
    		break;
    	case STAGE_GAME:
    		if(!Manager.getInstance().isUserAuthenticated() ) {
    			showView(ViewStage.STAGE_LOGIN);
    		} else {
    			showView(ViewStage.STAGE_GAME_LOBBY);
    		}
    		break;
    	case STAGE_REGISTER:
    		showView(ViewStage.STAGE_LOGIN);
    		break;
    	case STAGE_GAME_LOBBY:
			LogoutDialog.getInstance().showLogoutDialog();
    		break;
    	case STAGE_CHAT_ROOM:
    		showView(ViewStage.STAGE_CHAT_ROOM_LIST);
    		break;
    	case STAGE_PRIVATE_CHAT_CONTENT:
    		showView(ViewStage.STAGE_PRIVATE_CHAT_LIST);
    		break;
    	default:
    		// Any other stage returns to the game screen while a room exists in the STARTED state,
    		// and otherwise to the lobby. For example, back from STAGE_MAIL_LIST during a running
    		// game shows STAGE_GAME.
    		if(Manager.getInstance().gameRoom!= null && Manager.getInstance().gameRoom.getState() == BaseGameRoom.STARTED) {
        		showView(ViewStage.STAGE_GAME);
    		} else {
    			showView(ViewStage.STAGE_GAME_LOBBY);
    		}
    		break;
    	}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the platform's default back handling never finishes
		// the Activity. Leaving happens only through onExit.
		boolean bRet = false;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onExit();
				bRet = true;
				break;
			default:
				bRet = super.onKeyDown(keyCode, event);
				break;
		}
		return bRet;
	}
	
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
    	// Delegates to onPrepareOptionsMenu, which rebuilds the menu on each opening so the items
    	// follow the current stage.
    	return onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The menu is cleared first so items from an earlier stage do not pile up. On login and
    	// register the menu stays empty, but true is still returned.
    	menu.clear();
    	if (Manager.getInstance().viewStage == ViewStage.STAGE_LOGIN || Manager.getInstance().viewStage == ViewStage.STAGE_REGISTER) {
    	} else if (Manager.getInstance().viewStage != ViewStage.STAGE_GAME) {
	        // Item ids are matched in onMenuItemSelected; MENU_HELP and MENU_GAME_HELP both open
	        // help, one from outside the game and one from inside it.
	        menu.add(0, BaseConfig.MENU_ROOM, 0, getString(R.string.my_game)).setIcon(R.drawable.ic_menu_myplaces);
	        menu.add(0, BaseConfig.MENU_CHAT_ROOM, 0, getString(R.string.chat_room)).setIcon(R.drawable.ic_menu_start_conversation);
	        menu.add(0, BaseConfig.MENU_PRIVATE_CHAT, 0, getString(R.string.my_pms)).setIcon(R.drawable.ic_menu_start_conversation);
	        menu.add(0, BaseConfig.MENU_MAIL, 0, getString(R.string.my_mail)).setIcon(R.drawable.ic_menu_send);
	        menu.add(0, BaseConfig.MENU_BUY_VIP, 0, getString(R.string.buy_vip)).setIcon(R.drawable.vip_icon);
	        menu.add(0, BaseConfig.MENU_MORE_GAME, 0, getString(R.string.more_game)).setIcon(android.R.drawable.ic_menu_search);
	        menu.add(0, BaseConfig.MENU_HELP, 0, getString(R.string.help)).setIcon(android.R.drawable.ic_menu_help);
	        menu.add(0, BaseConfig.MENU_DONATE, 0, getString(R.string.donate)).setIcon(R.drawable.donate);
    	} else if (Manager.getInstance().viewStage == ViewStage.STAGE_GAME) {
			// Settings, lobby, chat room and help are offered inside a game; the MENU_CHAT_ROOM
			// item is shared with the other menu.
			menu.add( 0, BaseConfig.MENU_GAME_PREFERENCE, 0, getString(R.string.settings)).setIcon(android.R.drawable.ic_menu_preferences);
			menu.add( 0, BaseConfig.MENU_GAME_LOBBY, 0,  getString(R.string.game_lobby)).setIcon(R.drawable.ic_menu_home);
			menu.add( 0, BaseConfig.MENU_CHAT_ROOM, 0,  getString(R.string.chat_room)).setIcon(R.drawable.ic_menu_start_conversation);
			menu.add( 0, BaseConfig.MENU_GAME_HELP, 0, getString(R.string.help)).setIcon(android.R.drawable.ic_menu_help);
    	}
    	return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Returns true for every id handled below and false for unknown ids.
    	boolean bRet = true;
    	switch (item.getItemId()){
    		case BaseConfig.MENU_ROOM: //MY GAME
    			// With no game room joined, an error dialog is shown and the stage is left as it
    			// is. The early return still reports the item as handled.
    			if (Manager.getInstance().gameRoom == null) {
    				Dialog dlg = StyledAlertDialog.create(getString(R.string.error),  getString(R.string.game_room_not_in), this);
					StyledAlertDialog.okButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+getString(R.string.ok)), null);
    				dlg.show();
    				return bRet;
    			}
    			showView(ViewStage.STAGE_GAME);
    			break;
    		case BaseConfig.MENU_PRIVATE_CHAT: //My PM
    			showView(ViewStage.STAGE_PRIVATE_CHAT_LIST);
				break;
    		case BaseConfig.MENU_MAIL: //My Mail
    			showView(ViewStage.STAGE_MAIL_LIST);
    			break;
    		case BaseConfig.MENU_MORE_GAME: //More games
    			// Links open in an external viewer through ACTION_VIEW; the app's own stage does
    			// not change.
    			Intent moreGamesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://games.example/game-downloads/"));
    			startActivity( moreGamesIntent );
    			break;
    		case BaseConfig.MENU_HELP: //Help
    			Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://games.example/game-help"));
    			startActivity( helpIntent );
    			break;
    		case BaseConfig.MENU_DONATE: //Donate
    			Intent donateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/donate.html"));
    			startActivity(donateIntent);
    			break;
    		// MENU_GAME_OPP is not added by onPrepareOptionsMenu, so this branch runs only if another
    		// menu adds that item.
    		case BaseConfig.MENU_GAME_OPP:
    			PlayerDialog.getInstance().showOppoMenu();
    			break;
    		case BaseConfig.MENU_GAME_LOBBY:
    			showView(ViewStage.STAGE_GAME_LOBBY);
    			break;
    		case BaseConfig.MENU_GAME_HELP:
    			Intent gameHelpIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://games.example/game-help"));
    			startActivity(gameHelpIntent);
    			break;
    		case BaseConfig.MENU_GAME_PREFERENCE:
    			// The settings screen is not opened here. Whatever handles PreferenceShouldShow
    			// opens it.
    			HandlerEventInvoker.execute(EventDict.PreferenceShouldShow);
    			break;
    		case BaseConfig.MENU_CHAT_ROOM:
    			// Same guard as MENU_ROOM, but against Manager's chatRoom; the chat room screen
    			// opens only after a room has been joined.
    			if (Manager.getInstance().chatRoom == null) {
    				Dialog dlg = StyledAlertDialog.create(getString(R.string.error),  getString(R.string.chat_room_not_in), this);
					StyledAlertDialog.okButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+getString(R.string.ok)), null);
    				dlg.show();
    				return bRet;
    			}
    			showView(ViewStage.STAGE_CHAT_ROOM);
    			break;
    		case BaseConfig.MENU_BUY_VIP:
    			Intent buyVipIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/buyvip.html"));
    			startActivity( buyVipIntent );
    			break;
    		default:
    			bRet = false;
    	}
    	return bRet;
    }

    public String getLanguageCode() {
    	// Read from a string resource, so the code follows whichever localized resources the
    	// platform selects.
    	return getString(R.string.language_code);
    }

    /**
     * The text passes through EmoDepot's getSysImageString before display, the same conversion
     * applied to the "{check}" labels in the menu error dialogs. The toast is centered at the
     * bottom with a 10-pixel vertical offset.
     */
    public void toastS(String str) {
		Toast toast = Toast.makeText( this, EmoDepot.getInstance().getSysImageString(str), Toast.LENGTH_SHORT);
		toast.setGravity( Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 10);
		toast.show();
    }
    /**
     * Same conversion and placement as toastS, but with the long display duration.
     */
    public void toastL(String str) {
		Toast toast = Toast.makeText( this, EmoDepot.getInstance().getSysImageString(str), Toast.LENGTH_LONG);
		toast.setGravity( Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 10);
		toast.show();
    }
    
    public void updateGamePlayersView() {
    	
    }
}
