/*
 * Dispatches server replies on the Android message loop. Each Msg, or each type and payload pair,
 * becomes an android.os.Message: its what is the message type and its obj is usually a String[] of
 * fields. Game-play types go to the game message queue through HandlerEventInvoker. All other
 * types are queued on this Handler and handled in handleMessage, which updates the shared Manager
 * state, the saved account row, singleton views and dialogs, and shows toasts or alerts. Some
 * cases queue a follow-up message of another type on this same handler, and every message that
 * gets through the switch also reaches the CustomHandlerShouldWork event. init must run before
 * getInstance, because the instance lives in SingletonMap.
 */
package baseapp.gphone.main;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.chat.ChatRoom;
import baseapp.gphone.main.data.GameStatsData;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.MyProfileValueData;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.UserFullProfileData;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.BlacklistPlayerDialog;
import baseapp.gphone.main.dialog.ChangeAvatarDialog;
import baseapp.gphone.main.dialog.ChangePWDialog;
import baseapp.gphone.main.dialog.CreateAccountDialog;
import baseapp.gphone.main.dialog.DownloadUpdateDialog;
import baseapp.gphone.main.dialog.FriendDialog;
import baseapp.gphone.main.dialog.PlayerDialog;
import baseapp.gphone.main.dialog.PokeDialog;
import baseapp.gphone.main.dialog.SigninEmailDialog;
import baseapp.gphone.main.dialog.StyledAlertDialog;
import baseapp.gphone.main.dialog.UserProfileDialog;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.helper.ToastHelper;
import baseapp.gphone.main.net.Msg;
import baseapp.gphone.main.net.MsgDict;
import baseapp.gphone.main.net.UserAuthState;
import baseapp.gphone.main.net.UserSocketState;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.VibrateService;
import baseapp.gphone.main.view.LoginView;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.buddy.BlacklistView;
import baseapp.gphone.main.view.buddy.FriendView;
import baseapp.gphone.main.view.buddy.SearchUserListView;
import baseapp.gphone.main.view.chat.ChatRoomListView;
import baseapp.gphone.main.view.chat.ChatRoomView;
import baseapp.gphone.main.view.chat.MailListView;
import baseapp.gphone.main.view.chat.NewMailView;
import baseapp.gphone.main.view.chat.PrivateChatListView;
import baseapp.gphone.main.view.game.LeaderboardView;
import baseapp.gphone.main.view.profile.MainProfileView;
import baseapp.gphone.main.view.profile.ProfileStatsView;

import java.lang.ref.WeakReference;

/**
 * The no-argument Handler constructor binds this handler to the Looper of the thread that calls
 * init, so every handleMessage call runs on that thread, one message at a time, in queue order.
 */
public class BaseHandler extends Handler
{
	/**
	 * Held weakly so that queued or delayed messages do not keep the app object alive.
	 * handleMessage checks it on every message.
	 */
	private WeakReference<BaseApp> mBaseApp;
	
	/**
	 * Reads back the instance that init stored in SingletonMap under its own class.
	 */
	public static BaseHandler getInstance()
	{
		return (BaseHandler)SingletonMap.getInstance().get(BaseHandler.class);
	}
	
	/**
	 * Captures whatever BaseApp.getInstance returns at this moment. mBaseApp is set nowhere else
	 * in this class, so a later app object is seen only if init runs again.
	 */
	public static void init()
	{
		BaseHandler instance = new BaseHandler();
		instance.mBaseApp = new WeakReference<BaseApp>(BaseApp.getInstance());
		SingletonMap.getInstance().set(instance);
	}
	
	/**
	 * Entry point for a parsed server Msg. convert turns its type and string fields into a
	 * Message, then the private overload chooses between the game queue and this handler.
	 */
	public void notifyHandlerOrGameManager(Msg msg)
	{
		notifyHandlerOrGameManager(convert(msg));
	}
	
	/**
	 * Same routing for a payload built locally. obtainMessage takes a Message from the shared pool
	 * with this handler already set as its target.
	 */
	public void notifyHandlerOrGameManager(int msgType, Object obj)
	{
		Message msg = obtainMessage();
		msg.what = msgType;
		msg.obj = obj;
		notifyHandlerOrGameManager(msg);
	}
	
	// Game messages go to the game message queue, everything else to this handler.
	private void notifyHandlerOrGameManager(Message msg)
	{
		// Only these fifteen types are diverted, and for them nothing is sent on this handler. The
		// handleMessage cases for S_JOIN_GAME_ROOM and S_LEAVE_GAME_ROOM therefore run only when a
		// caller uses notifyHandler directly.
		switch (msg.what)
		{
		case MsgDict.S_START_GAME:
		case MsgDict.S_LEAVE_GAME_ROOM:
		case MsgDict.S_END_MATCH:
		case MsgDict.S_DATA_CHANGE_ON_END_MATCH:
		case MsgDict.S_CREATE_GAME_ROOM:
		case MsgDict.S_JOIN_GAME_ROOM:
		case MsgDict.S_REQUEST_DRAW:
		case MsgDict.S_USE_ITEM:
		case MsgDict.S_USE_EMO:
		case MsgDict.S_USE_ITEM_CONFIRM:
		case MsgDict.S_MOVE:
		case MsgDict.S_NEXT:
		case MsgDict.S_UPDATE_GAME_TIME:
		case MsgDict.S_UPDATE_GAME_DATA:
		case MsgDict.S_SIT_DOWN_GAME:
		{
			// Only what and obj are passed on, so the game side receives the same String[] that
			// convert built, not the Message itself.
			HandlerEventInvoker.execute(EventDict.GameMsgQueueShouldQueue, msg.what, msg.obj);
			break;
		}
		default:
		{
			notifyHandler(msg);
		}
		}
	}
	
	/**
	 * Skips the game routing and queues straight to handleMessage, even for game types. Calls made
	 * from inside handleMessage are handled on a later pass, after the current case and the custom
	 * handler have finished.
	 */
	public void notifyHandler(int msgType, Object obj)
	{
		Message msg = obtainMessage();
		msg.what = msgType;
		msg.obj = obj;
		sendMessage(msg);
	}
	
	public void notifyHandler(Msg msg)
	{
		// A Msg sent this way is never checked against the game-type list.
		sendMessage(convert(msg));
	}
	
	/**
	 * The Message must not already be queued, because the platform rejects a Message that is still
	 * in use.
	 */
	public void notifyHandler(Message msg)
	{
		sendMessage(msg);
	}
	
	/**
	 * Like notifyHandler(int, Object), but delivered no earlier than delayMillis later. The delay
	 * is counted on system uptime, so time the device spends in deep sleep does not count toward
	 * it.
	 */
	public void notifyHandlerOnlyDelayed(int msgType, Object obj, int delayMillis)
	{
		Message msg = obtainMessage();
		msg.what = msgType;
		msg.obj = obj;
		sendMessageDelayed(msg, delayMillis);
	}
	
	/**
	 * what takes the type code and obj the string fields. Every handleMessage case casts obj back
	 * to String[] and reads fields by index.
	 */
	private Message convert(Msg msg)
	{
		Message message = this.obtainMessage();
		message.what = msg.GetType();
		message.obj = msg.GetMsgStrings();
		return message;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// The reference is cleared once the app object is collected. A message that arrives then,
		// or while the app is finishing, is logged and dropped, and CustomHandlerShouldWork does
		// not run for it.
		BaseApp baseApp = mBaseApp.get();
		if (baseApp == null)
		{
			D.e("BaseHandler", "handleMessage: Activity is null!");
			return;
		}
		else if (baseApp.isFinishing())
		{
			D.e("BaseHandler", "handleMessage: Activity is finishing!");
			return;
		}
		
		// An exception in any case is caught below: a payload shorter than the indexes read, a
		// failed cast, or a field that does not parse. It ends only that message, and the
		// CustomHandlerShouldWork dispatch after the switch is skipped for it.
		try
		{
			switch (msg.what)
			{
			
			case MsgDict.S_CONNECT_TO_CLIENT:
			{
				// Reset first so the flag stays false when the reply carries no fields. Field 0
				// decides acceptance, field 1 is an optional notice, field 2 is the server state
				// and field 3 the ads mode.
				Manager.getInstance().canConnectToServer = false;
				if (msg.obj != null)
				{
					String[] msgStrings = (String[])msg.obj;
					if (msgStrings[0].equals("0"))
					{
						// A first field of "0" keeps connecting blocked and offers the update
						// download instead.
						Manager.getInstance().canConnectToServer = false;
						DownloadUpdateDialog.getInstance().showConfirmDownloadDialog();
					}
					else
					{
						Manager.getInstance().canConnectToServer = true;
						ToastHelper.toastS("{check}" + StringDict.getString(R.string.verify_version_done));
						
						// Maintenance wins: the notice in field 1 is shown only when field 2 is
						// not "off" and the notice is not empty.
						if(msgStrings[2].equals("off"))
							ToastHelper.toastL("{info}" + StringDict.getString(R.string.server_in_maintenance));
						else if(!msgStrings[1].equals(""))
							ToastHelper.toastL("{info}" + msgStrings[1]);
					}
					// Set on every reply that has fields, whether or not the version was accepted.
					BaseConfig.ADS_MODE = msgStrings[3];
				}
				break;
			}
			case MsgDict.S_DISCONNECT_FROM_CLIENT:
			{
				// Only the socket state changes here. No dialog or view is touched.
				Manager.getInstance().setUserSocketState(UserSocketState.Will_Logout_Passive);
				break;
			}
			case MsgDict.S_AUTHENTICATION_FAILED:
			{
				// Field 0 gives the reason. "ban" carries minutes in field 1, "info" carries a
				// ready message in field 1, and anything else is treated as a wrong password.
				String[] msgStrings = (String[])msg.obj;
				if (msgStrings[0].equals("ban"))
				{
					// Field 1 goes through parseInt, so a non-numeric value throws to the catch
					// below, and the logout and spinner steps after this branch do not run.
					ToastHelper.toastL("{close}" + StringDict.getString(R.string.ban_for_time)
							+ Integer.parseInt(msgStrings[1])
							+ StringDict.getString(R.string.minute) + ". "
							+ StringDict.getString(R.string.try_login_later)
						);
				}
				else if (msgStrings[0].equals("info"))
				{
					ToastHelper.toastL(msgStrings[1]);
				}
				else
				{
					// For any other reason the saved account row is deleted and the remembered
					// credentials in Manager are blanked, so the login view falls back to its
					// get-started label.
					Manager.getInstance().dbOpen();
					Manager.getInstance().dbDeleteAll();
					Manager.getInstance().dbClose();
				
					Manager.getInstance().login = "";
					Manager.getInstance().password = "";
					Manager.getInstance().avatarId = "";
					Manager.getInstance().dispName = "";
					LoginView.getInstance().setLoginUserName(StringDict.getString(R.string.get_started));
					LoginView.getInstance().updateView();
					
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.incorrect_password));
				}
				
				// Every path that reaches here ends in a passive logout with the spinner closed.
				Manager.getInstance().setUserSocketState(UserSocketState.Will_Logout_Passive);
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_UPDATE_SESSION_ID:
			{
				// Field 0 replaces the current session id outright.
				Manager.getInstance().sessionId = ((String[])msg.obj)[0];
				break;
			}
			case MsgDict.S_AUTHENTICATION_PASSED:
			{
				// Profile fields come from the reply, while login and password are the values
				// already held in Manager. All four are saved together as the remembered account
				// row.
				Manager.getInstance().setMyProfile(new MyProfileData((String[])msg.obj));
				Manager.getInstance().avatarId = Manager.getInstance().getMyProfile().getField(MyProfileData.AVATAR);
				Manager.getInstance().dispName = Manager.getInstance().getMyProfile().getField(MyProfileData.DISPLAY);
				// Drops any game room left over from an earlier session before the lobby is shown.
				Manager.getInstance().gameRoom = null;
				Manager.getInstance().dbOpen();
				Manager.getInstance().dbInsert(
						Manager.getInstance().login, Manager.getInstance().password, Manager.getInstance().avatarId, Manager.getInstance().dispName
					);
				Manager.getInstance().dbClose();
				
				// Order here: the auth state is set, both sign-in dialogs close,
				// UserHasAuthenticated fires, the lobby is requested, then the spinner closes.
				Manager.getInstance().setUserAuthState(UserAuthState.Authenticated);
				
				CreateAccountDialog.getInstance().hideCreateAccountDialog();
				SigninEmailDialog.getInstance().hideSigninEmailDialog();
				
				HandlerEventInvoker.execute(EventDict.UserHasAuthenticated);
				
				HandlerEventInvoker.execute(EventDict.ViewShouldShow, null, ViewStage.STAGE_GAME_LOBBY);
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_UPDATE_USER_FULL_PROFILE:
			{
				// Closes the spinner and shows the dialog. Its content comes from the
				// S_UPDATE_USER_PROFILE and S_UPDATE_USER_GAME_STATS cases.
				BaseProgressDialog.hideProgressDialog();
				UserProfileDialog.getInstance().showUserProfileDialog();
				break;
			}
			case MsgDict.S_UPDATE_USER_PROFILE:
			{
				// The fields are wrapped and handed to the dialog. Nothing is stored in Manager
				// for other users.
				UserFullProfileData userFullProfileData = new UserFullProfileData((String[])msg.obj);
				UserProfileDialog.getInstance().populate(userFullProfileData);
				break;
			}
			case MsgDict.S_UPDATE_MY_FULL_PROFILE:
			{
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_UPDATE_MY_PROFILE:
			{
					// Replaces the whole profile object in Manager, then refreshes the three views
					// that read it.
					MyProfileData myProfileData = new MyProfileData((String[])msg.obj);
					Manager.getInstance().setMyProfile(myProfileData);
					TopBarView.getInstance().updateView();
					LoginView.getInstance().updateView();
					MainProfileView.getInstance().updateView();
				
				break;
			}
			case MsgDict.S_UPDATE_MY_PROFILE_VALUES:
			{
					// The value data replaces the stored copy before the player, friend and
					// blacklist dialogs and the profile view redraw from it.
					MyProfileValueData myProfileValuesData = new MyProfileValueData((String[])msg.obj);
					Manager.getInstance().setMyProfileValues(myProfileValuesData);
				
					PlayerDialog.getInstance().updatePlayerDialog();
					FriendDialog.getInstance().updateFriendDialog();
					BlacklistPlayerDialog.getInstance().updateBlackListDialog();
					MainProfileView.getInstance().updateView();
				
				break;
			}
			case MsgDict.S_UPDATE_MY_GAME_STATS:
			{
					GameStatsData gameStatsData = new GameStatsData((String[])msg.obj);
					// Own stats go to the stats view adapter. Stats for other users go to the
					// profile dialog in the next case.
					ProfileStatsView.getInstance().gameStatsAdapter.update(gameStatsData);
				
				break;
			}
			case MsgDict.S_UPDATE_USER_GAME_STATS:
			{
					GameStatsData gameStatsData = new GameStatsData((String[])msg.obj);
					UserProfileDialog.getInstance().addGameStats(gameStatsData);
				
				break;
			}
			case MsgDict.S_UPDATE_USER_AVATAR:
			{
				String[] msgStrings = (String[])msg.obj;
				// On "done" the avatar id already held in Manager.avatarId is committed to the
				// profile and to the saved account row, and then doUpload runs. On "low" or
				// "novip" avatarId is reset from the profile's current value and the spinner
				// closes. Any other result changes nothing.
				if (msgStrings[0].equals("done"))
				{
					Manager.getInstance().getMyProfile().setField(MyProfileData.AVATAR, Manager.getInstance().avatarId);
					Manager.getInstance().dbOpen();
					Manager.getInstance().dbInsert(
							Manager.getInstance().login, Manager.getInstance().password, Manager.getInstance().avatarId, Manager.getInstance().dispName
						);
					Manager.getInstance().dbClose();
					ChangeAvatarDialog.getInstance().doUpload();
					
					MainProfileView.getInstance().updateView();
					TopBarView.getInstance().updateView();
				}
				else if (msgStrings[0].equals("low"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.insufficient_pop_coin));
					Manager.getInstance().avatarId = Manager.getInstance().getMyProfile().getField(MyProfileData.AVATAR);
					BaseProgressDialog.hideProgressDialog();
				}
				else if (msgStrings[0].equals("novip"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.gif_ava_vip_only));
					Manager.getInstance().avatarId = Manager.getInstance().getMyProfile().getField(MyProfileData.AVATAR);
					BaseProgressDialog.hideProgressDialog();
				}
				
				break;
			}
			case MsgDict.S_GET_GAME_ROOM_LIST:
			{
				// Room entries are kept only while the lobby is the current view stage. Entries
				// that arrive in any other stage are dropped.
				if (Manager.getInstance().viewStage == ViewStage.STAGE_GAME_LOBBY)
				{
					HandlerEventInvoker.execute(EventDict.GameRoomListShouldAddRoom, null, msg.obj);
				}
				break;
			}
			case MsgDict.S_GET_CHAT_ROOM_LIST:
			{
				// Same guard for chat rooms: each reply adds one room, but only while the chat
				// room list is showing.
				if (Manager.getInstance().viewStage == ViewStage.STAGE_CHAT_ROOM_LIST)
				{
					ChatRoom chatRoom = new ChatRoom((String[])msg.obj);
					ChatRoomListView.getInstance().chatRoomListAdapter_.addRoom(chatRoom);
				}
				break;
			}
			case MsgDict.S_CHANGE_SCORE_LEVEL:
			{
				// Field 0 is "up" or "dn" and field 1 the new level, which replaces "[x]" in the
				// text. For example ["up","5"] parses to 5 and shows the upgrade text with [x]
				// replaced by 5. Any other direction shows no dialog, but the profile view is
				// still refreshed.
				int score = Integer.parseInt(((String[])msg.obj)[1]);
				Dialog alert_dialog;
				if (((String[])msg.obj)[0].equals("up"))
				{
					alert_dialog = StyledAlertDialog.create(
							StringDict.getString(R.string.congratulations) + "!",
							StringDict.getString(R.string.score_level_upgrade_to).replace("[x]", "" + score),
							BaseApp.getInstance()
						);
					StyledAlertDialog.okButton(
							alert_dialog,
							EmoDepot.getInstance().getSysImageString("{check}" + StringDict.getString(R.string.ok)), null
						);
					alert_dialog.show();
				}
				else if (((String[])msg.obj)[0].equals("dn"))
				{
					alert_dialog = StyledAlertDialog.create(
							StringDict.getString(R.string.try_harder),
							StringDict.getString(R.string.score_level_degrade_to).replace("[x]", "" + score),
							BaseApp.getInstance()
						);
					StyledAlertDialog.okButton(
							alert_dialog,
							EmoDepot.getInstance().getSysImageString("{check}" + StringDict.getString(R.string.ok)), null
						);
					alert_dialog.show();
				}
				MainProfileView.getInstance().updateView();
				break;
			}
			case MsgDict.S_CHANGE_POP_LEVEL:
			{
				// Same layout as the score-level case: field 0 gives the direction and field 1 the
				// popularity level put in place of "[x]".
				int pop_level = Integer.parseInt(((String[])msg.obj)[1]);
				Dialog alert_dialog;
				if (((String[])msg.obj)[0].equals("up"))
				{
					alert_dialog = StyledAlertDialog.create
					(
							StringDict.getString(R.string.congratulations) + "!",
							StringDict.getString(R.string.pop_level_upgrade_to).replace("[x]", "" + pop_level),
							BaseApp.getInstance()
					);
					StyledAlertDialog.okButton
					(
							alert_dialog,
							EmoDepot.getInstance().getSysImageString("{check}" + StringDict.getString(R.string.ok)), null
					);
					alert_dialog.show();
				}
				else if (((String[])msg.obj)[0].equals("dn"))
				{
					alert_dialog = StyledAlertDialog.create
					(
							StringDict.getString(R.string.need_more_love),
							StringDict.getString(R.string.pop_level_degrade_to).replace("[x]", "" + pop_level),
							BaseApp.getInstance()
					);
					StyledAlertDialog.okButton
					(
							alert_dialog,
							EmoDepot.getInstance().getSysImageString("{check}" + StringDict.getString(R.string.ok)), null
					);
					alert_dialog.show();
				}
				MainProfileView.getInstance().updateView();
				break;
			}
			// Three types share the chat list. Local console lines use S_CONSOLE_INFO with
			// "console" as field 0.
			case MsgDict.S_PUBLIC_EMO:
			case MsgDict.S_PUBLIC_CHAT:
			case MsgDict.S_CONSOLE_INFO:
			{
				// The adapter receives the whole field array. Chat, emote and console lines go to
				// the same list.
				ChatRoomView.getInstance().chatRoomChatListAdapter_.addChat((String[])msg.obj);
				break;
			}
			case MsgDict.S_WHISPER_CHAT:
			{
				PrivateChatListView.getInstance().addWhisperChat((String[])msg.obj);
				break;
			}
			case MsgDict.S_PUSH_MAIL:
			{
				// Pushed mail is announced with a toast. S_GET_UNREAD_MAIL_HEAD adds its head
				// without one.
				ToastHelper.toastS("{email}" + StringDict.getString(R.string.mail_received));
				MailListView.getInstance().mailAdapter_.addMailHead((String[])msg.obj);
				break;
			}
			case MsgDict.S_GET_UNREAD_MAIL_HEAD:
			{
				MailListView.getInstance().mailAdapter_.addMailHead((String[])msg.obj);
				break;
			}
			case MsgDict.S_GET_ALL_MAIL_HEAD:
			{
				// A null payload marks the end of the mail list batch
				if (msg.obj == null)
				{
					BaseProgressDialog.hideProgressDialog();
				}
				else
				{
					MailListView.getInstance().mailAdapter_.addMailHead((String[])msg.obj);
				}
				break;
			}
			case MsgDict.S_GET_MAIL_CONTENT:
			{
				String[] msgStrings = (String[])msg.obj;
				// Any first field other than "error" is taken as mail content. The spinner closes
				// either way.
				if (msgStrings[0].equals("error"))
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				else
					MailListView.getInstance().mailAdapter_.setMailContent(msgStrings);
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_ADD_MAIL:
			{
				String[] msgStrings = (String[])msg.obj;
				// A result other than these three words only closes the spinner.
				if (msgStrings[0].equals("error"))
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				else if (msgStrings[0].equals("ignore"))
					ToastHelper.toastL("{close}" + StringDict.getString(R.string.mail_ignored));
				else if (msgStrings[0].equals("sent"))
				{
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.mail_done));
					// The compose view is cleared only on "sent", so a failed send keeps what was
					// typed.
					NewMailView.getInstance().clearNewMailView();
					HandlerEventInvoker.post(EventDict.ViewShouldShow, null, ViewStage.STAGE_MAIL_LIST);
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_REMOVE_MAIL:
			{
				String[] msgStrings = (String[])msg.obj;
				if (msgStrings[0].equals("error"))
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				else if (msgStrings[0].equals("removed"))
				{
					// The mail removed is the one the adapter marks as open. The reply carries no
					// id, so that position must still point at the same mail when the reply
					// arrives.
					MailListView.getInstance().mailAdapter_.removeMail(MailListView.getInstance().mailAdapter_.getMailOpeningPosition());
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.mail_removed));
				}
				
				BaseProgressDialog.hideProgressDialog();
				// The mail list is requested again on every result, including errors.
				HandlerEventInvoker.post(EventDict.ViewShouldShow, null, ViewStage.STAGE_MAIL_LIST);
				break;
			}
			case MsgDict.S_UPDATE_FRIEND_LIST:
			{
				String[] msgStrings = (String[])msg.obj;
				FriendView.getInstance().friendAdapter_.update(msgStrings);
				break;
			}
			case MsgDict.S_ADD_FRIEND:
			{
				String[] msgStrings = (String[])msg.obj;
				// Any first field other than the four status words is taken as friend data and
				// given to the adapter, followed by the success toast.
				if (msgStrings[0].equals("error"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				}
				else if (msgStrings[0].equals("comflict"))
				{
					ToastHelper.toastL("{close}" + StringDict.getString(R.string.friend_add_in_blacklist));
				}
				else if (msgStrings[0].equals("existed"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.friend_add_already_done));
				}
				else if (msgStrings[0].equals("max"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.friend_add_full));
				}
				else
				{
					FriendView.getInstance().friendAdapter_.update(msgStrings);
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.friend_add_done));
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_REMOVE_FRIEND:
			{
				String receivedResult = ((String[])msg.obj)[0];
				if (receivedResult.equals("no"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.friend_remove_not_found));
				}
				else if (receivedResult.equals("low"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.insufficient_pop_coin));
				}
				else if (receivedResult.equals("removed"))
				{
					// The UID to drop comes from the friend selected in FriendDialog, not from the
					// reply, so that selection must still be set when the reply arrives.
					FriendView.getInstance().friendAdapter_.remove(FriendDialog.getInstance().selectedFriend_.getField(OnlineUserData.UID));
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.friend_remove_done));
				}
				else if (receivedResult.equals("error"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_UPDATE_BLACK_LIST:
			{
				String[] msgStrings = (String[])msg.obj;
				BlacklistView.getInstance().updateBlackListItem(msgStrings);
				break;
			}
			case MsgDict.S_ADD_BLACKLIST:
			{
				String[] msgStrings = (String[])msg.obj;
				// As with friends, a first field that is none of the status words is taken as a
				// blacklist entry.
				if (msgStrings[0].equals("error"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				}
				else if (msgStrings[0].equals("low"))
				{
					ToastHelper.toastL("{close}" + StringDict.getString(R.string.blacklist_user_low_level));
				}
				else if (msgStrings[0].equals("comflict"))
				{
					ToastHelper.toastL("{close}" + StringDict.getString(R.string.blacklist_user_in_friend));
				}
				else if (msgStrings[0].equals("existed"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.blacklist_user_already_done));
				}
				else
				{
					BlacklistView.getInstance().updateBlackListItem(msgStrings);
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.blacklist_user_done));
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_REMOVE_BLACKLIST:
			{
				String receivedResult = ((String[])msg.obj)[0];
				if (receivedResult.equals("no"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.blacklist_user_not_found));
				}
				else if (receivedResult.equals("low"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.insufficient_pop_coin));
				}
				else if (receivedResult.equals("removed"))
				{
					// The entry removed is the one selected in BlacklistPlayerDialog when the
					// reply arrives. The reply supplies only the result word.
					BlacklistView.getInstance().removeBlackListItem(BlacklistPlayerDialog.getInstance().selectedBlackListPlayer_.getField(OnlineUserData.UID));
					ToastHelper.toastL("{check}" + StringDict.getString(R.string.blacklist_user_undone));
				}
				else if (receivedResult.equals("error"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_GET_ONE_USER_RANK:
			{
				String[] msgStrings = (String[])msg.obj;
				LeaderboardView.getInstance().leaderboardAdapter_.update(msgStrings);
				break;
			}
			// Reached only through a direct notifyHandler, because S_CREATE_GAME_ROOM is routed to
			// the game queue otherwise. On success, GameRoomShouldInit must run before the opponent is
			// cleared and before the practice mode starts.
			case MsgDict.S_CREATE_GAME_ROOM:
			{
				// Here the status is field 1, not field 0. "fail" closes the spinner and leaves
				// the case early.
				if (((String[])msg.obj)[1].equals("fail"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
					BaseProgressDialog.hideProgressDialog();
					break;
				}
				else
				{
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.game_room_created));
					HandlerEventInvoker.execute(EventDict.GameRoomShouldInit, null, msg.obj);
					// The new room starts with no opponent, and the players view is asked to
					// redraw.
					Manager.getInstance().setOpponentProfile(null);
					HandlerEventInvoker.post(EventDict.GamePlayersViewShouldUpdate);
					BaseProgressDialog.hideProgressDialog();
					HandlerEventInvoker.execute(EventDict.GamePracticeModelShouldStart);
				}
				break;
			}
			case MsgDict.S_JOIN_GAME_ROOM:
			{
				if (((String[])msg.obj)[0].equals("success"))
				{
					// Drop the leading status field
					String[] msgStrings = new String[((String[])msg.obj).length];
					// Shifts the fields left by one into an array of the same length, so
					// ["success","a","b"] becomes ["a","b",null].
					for (int k = 1; k < ((String[])msg.obj).length; ++k)
					{
						msgStrings[k - 1] = ((String[])msg.obj)[k];
					}
					// The room is initialised from the shifted fields before the game manager
					// resets for the new game.
					HandlerEventInvoker.execute(EventDict.GameRoomShouldInit, null, msgStrings);
					HandlerEventInvoker.execute(EventDict.GameManagerShouldResetAfterJoinNewGame);
					HandlerEventInvoker.post(EventDict.GamePlayersViewShouldUpdate);
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.game_room_join_done));
					// Echoed into the chat list as a console line through the S_CONSOLE_INFO case,
					// which is handled on a later pass of the loop.
					notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", StringDict.getString(R.string.game_room_join_done)});
				}
				else
				{
					// On failure field 0 itself is the text shown.
					ToastHelper.toastL("{close}" + ((String[])msg.obj)[0]);
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_JOIN_CHAT_ROOM:
			{
				if (((String[])msg.obj)[0].equals("success"))
				{
					// Drop the leading status field
					String[] msgStrings = new String[((String[])msg.obj).length];
					for (int k = 1; k < ((String[])msg.obj).length; ++k)
					{
						msgStrings[k - 1] = ((String[])msg.obj)[k];
					}
					// The shifted fields build the room, which becomes Manager's current chat room
					// and names the title and toast.
					ChatRoom room = new ChatRoom(msgStrings);
					Manager.getInstance().chatRoom = room;
					ChatRoomView.getInstance().chatRoomTitleTV_.setText(StringDict.getString(R.string.chat_room) + ": " + room.getName());
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.chat_room_join_done) + ": " + room.getName() + ".");
					notifyHandler(MsgDict.S_CONSOLE_INFO,
									new String[] {"console", StringDict.getString(R.string.chat_room_join_done) + ": " + room.getName() + "."}
							);
					HandlerEventInvoker.post(EventDict.ViewShouldShow, null, ViewStage.STAGE_CHAT_ROOM);
					// The clear runs now, before the console line queued above is handled, so that
					// line lands in the emptied list.
					ChatRoomView.getInstance().chatRoomChatListAdapter_.clear();
				}
				else
				{
					// As with game rooms, a failed join shows field 0 as the message.
					ToastHelper.toastS("{info}" + ((String[])msg.obj)[0]);
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_LEAVE_GAME_ROOM:
			{
				// Field 0 is the UID of whoever left. Our own UID clears the room and returns to
				// the lobby. The opponent's UID clears the opponent and shows the lobby. Any other
				// UID, or a missing opponent, changes nothing.
				if (((String[])msg.obj)[0].equals(Manager.getInstance().getMyProfile().getField(MyProfileData.UID)))
				{
					Manager.getInstance().gameRoom = null;
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.game_room_left));
					notifyHandler(MsgDict.S_CONSOLE_INFO,
									new String[] {"console", StringDict.getString(R.string.game_room_left)}
							);
					BaseProgressDialog.hideProgressDialog();
					HandlerEventInvoker.post(EventDict.ViewShouldShow, null, ViewStage.STAGE_GAME_LOBBY);
				}
				else if (Manager.getInstance().getOpponentProfile() != null && ((String[])msg.obj)[0].equals(Manager.getInstance().getOpponentProfile().getField(OnlineUserData.UID)))
				{
					Manager.getInstance().setOpponentProfile(null);
					ToastHelper.toastS("{info}" + StringDict.getString(R.string.game_room_oppo_left));
					HandlerEventInvoker.post(EventDict.GamePlayersViewShouldUpdate);
					HandlerEventInvoker.post(EventDict.ViewShouldShow, null, ViewStage.STAGE_GAME_LOBBY);
				}
				
				break;
			}
			case MsgDict.S_LEAVE_CHAT_ROOM:
			{
				// The room is cleared first, whatever the view stage.
				Manager.getInstance().chatRoom = null;
				ToastHelper.toastS("{check}" + StringDict.getString(R.string.chat_room_left));
				notifyHandler(MsgDict.S_CONSOLE_INFO,
								new String[] {"console", StringDict.getString(R.string.chat_room_left)}
						);
				BaseProgressDialog.hideProgressDialog();
				// During a game the view stays where it is, and only the chat room state is
				// cleared.
				if (Manager.getInstance().viewStage != ViewStage.STAGE_GAME)
				{
					HandlerEventInvoker.post(EventDict.ViewShouldShow, null, ViewStage.STAGE_CHAT_ROOM_LIST);
				}
				break;
			}
			case MsgDict.S_GET_OPPONENT_INFO:
			{
				OnlineUserData data = new OnlineUserData((String[])msg.obj);
				// The opponent stored in Manager is used by the UID match in S_LEAVE_GAME_ROOM and
				// by the players view.
				Manager.getInstance().setOpponentProfile(data);
				HandlerEventInvoker.post(EventDict.GamePlayersViewShouldUpdate);
				break;
			}
			case MsgDict.S_GET_OPPONENT_STATS:
			{
				GameStatsData data = new GameStatsData((String[])msg.obj);
				Manager.getInstance().setOpponentStats(data);
				break;
			}
			case MsgDict.S_GET_USER_RANK:
			{
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			////////result
			case MsgDict.S_CHANGE_SCORE:
			{
				// Fields: change, optional message, new score, new level and next level. A change
				// without a leading minus gets a "+", so "15" shows as "+15" and "-3" stays as it
				// is. An empty change string throws at charAt and ends the message.
				String scoreChange	= ((String[])msg.obj)[0];
				String message	 	= ((String[])msg.obj)[1];
				String newScore	 	= ((String[])msg.obj)[2];
				String newLevel	 	= ((String[])msg.obj)[3];
				String nextLevel	= ((String[])msg.obj)[4];
				if (scoreChange.charAt(0) != '-')
					scoreChange = "+" + scoreChange;
				// "<br>" separates the message from the score line only when the message is not
				// empty.
				ToastHelper.toastL(message + (message.length() > 0 ? "<br>" : "") + "{score}" + StringDict.getString(R.string.score) + ": " + scoreChange);
				ProfileStatsView.getInstance().gameStatsAdapter.updateScore(newScore, newLevel, nextLevel);
				MainProfileView.getInstance().updateView();
				break;
			}
			case MsgDict.S_CHANGE_CASH:
			{
				// Fields: change, optional message and new cash total. The sign is added with the
				// same rule as for score.
				String cashChange	 	= ((String[])msg.obj)[0];
				String message 			= ((String[])msg.obj)[1];
				String newCash	 		= ((String[])msg.obj)[2];
				if (cashChange.charAt(0) != '-')
					cashChange = "+" + cashChange;
				ToastHelper.toastL(message + (message.length() > 0 ? "<br>" : "") + "{coin}" + StringDict.getString(R.string.coin) + ": " + cashChange);
				// Only the CASH field of the stored values changes. The rest keep the values from
				// the last S_UPDATE_MY_PROFILE_VALUES.
				Manager.getInstance().getMyProfileValues().setField(MyProfileValueData.CASH, newCash);
				HandlerEventInvoker.post(EventDict.GamePlayersViewShouldUpdate);
				MainProfileView.getInstance().updateView();
				break;
			}
			case MsgDict.S_CHANGE_POPULARITY:
			{
				// Fields: change, optional message, new pop level, points to the next level and
				// total for the next level.
				String popChange	 	= ((String[])msg.obj)[0];
				String message			= ((String[])msg.obj)[1];
				String newPopLevel	 	= ((String[])msg.obj)[2];
				String newPopNextLevel  = ((String[])msg.obj)[3];
				String newPopTotalNext  = ((String[])msg.obj)[4];
				if (popChange.charAt(0) != '-')
					popChange = "+" + popChange;
				ToastHelper.toastL(message + (message.length() > 0 ? "<br>" : "") + "{pop}" + StringDict.getString(R.string.pop) + ": " + popChange);
				// All three values are stored before the profile view refreshes, so it redraws
				// from the new numbers.
				Manager.getInstance().getMyProfileValues().setField(MyProfileValueData.POP_LEVEL,      newPopLevel);
				Manager.getInstance().getMyProfileValues().setField(MyProfileValueData.POP_TO_NEXT,    newPopNextLevel);
				Manager.getInstance().getMyProfileValues().setField(MyProfileValueData.POP_TOTAL_NEXT, newPopTotalNext);
				MainProfileView.getInstance().updateView();
				break;
			}
			////////mute
			case MsgDict.S_MUTE_PLAYER:
			{
				if (((String[])msg.obj)[0].equals("failed"))
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.insufficient_power));
				else if (((String[])msg.obj)[0].equals("done"))
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.mute_done));
					
				break;
			}
			////////ban
			case MsgDict.S_SUSPEND_PLAYER:
			{
				if (((String[])msg.obj)[0].equals("failed"))
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.insufficient_power));
				else if (((String[])msg.obj)[0].equals("done"))
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.ban_done));
					
				break;
			}
			case MsgDict.S_TOAST_S:
			{
				ToastHelper.toastS(((String[])msg.obj)[0]);
				break;
			}
			case MsgDict.S_TOAST_L:
			{
				ToastHelper.toastS(((String[])msg.obj)[0]);
				break;
			}
			// The password is not taken from the payload. On "pass" the in-memory password, set
			// from the dialog as it closes, is what gets persisted.
			case MsgDict.S_CHANGE_PASSWORD:
			{
				BaseProgressDialog.hideProgressDialog();
				// Any result other than "pass" or "fail" only closes the spinner.
				if (((String[])msg.obj)[0].equals("pass"))
				{
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.change_password_done));
					ChangePWDialog.getInstance().hideChangePWDialog();
					Manager.getInstance().dbOpen();
					Manager.getInstance().dbInsert(
							Manager.getInstance().login, Manager.getInstance().password, Manager.getInstance().avatarId, Manager.getInstance().dispName
						);
					Manager.getInstance().dbClose();
				}
				else if (((String[])msg.obj)[0].equals("fail"))
				{
					// On "fail" field 1 holds the reason text.
					ToastHelper.toastS("{close}" + ((String[])msg.obj)[1]);
				}
				break;
			}
			case MsgDict.S_POKE:
			{
				// "poke" means another user poked us, with their UID in field 1. "response"
				// reports the answer to our poke as "yes" or "no" in field 1.
				if (((String[])msg.obj)[0].equals("poke"))
				{
					PokeDialog.getInstance().showPokeDialog();
					PokeDialog.getInstance().setPokerUID(((String[])msg.obj)[1]);
				}
				else if (((String[])msg.obj)[0].equals("response"))
				{
					if (((String[])msg.obj)[1].equals("yes"))
						ToastHelper.toastS("{clock}" + StringDict.getString(R.string.poke_has_response));
					else if (((String[])msg.obj)[1].equals("no"))
						ToastHelper.toastS("{check}" + StringDict.getString(R.string.poke_no_response));
				}
				break;
			}
			case MsgDict.S_ACTIVE:
			{
				Manager.getInstance().responseActive();
				break;
			}
			// Server notice. An empty title falls back to the default title. This case is also
			// reused locally by the S_SET_REFERRER case.
			case MsgDict.S_SYSTEM_ALERT:
			{
				String title = ((String[])msg.obj)[0];
				// For example ["", "text"] shows the text under the default server-message title.
				if (title.equals(""))
					title = StringDict.getString(R.string.server_message_title);
				String content = ((String[])msg.obj)[1];
				Dialog alert_dialog = StyledAlertDialog.create(title, content, BaseApp.getInstance());
				StyledAlertDialog.okButton(
						alert_dialog,
						EmoDepot.getInstance().getSysImageString("{check}" + StringDict.getString(R.string.ok)), null
					);
				alert_dialog.show();
				// A 50 ms vibration accompanies each alert shown here.
				VibrateService.vibrateFor(50L);
				break;
			}
			case MsgDict.S_LINK_ACCOUNT:
			{
				// Results other than these four words only close the spinner.
				String receivedResult = ((String[])msg.obj)[0];
				if (receivedResult.equals("done"))
				{
					ToastHelper.toastL("{info}" + StringDict.getString(R.string.convert_account_done));
				}
				else if (receivedResult.equals("exist"))
				{
					ToastHelper.toastL("{close}" + StringDict.getString(R.string.email_in_use));
				}
				else if (receivedResult.equals("wrong"))
				{
					ToastHelper.toastL("{close}" + StringDict.getString(R.string.incorrect_password));
				}
				else if (receivedResult.equals("error"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_RECOVER_ACCOUNT:
			{
				String receivedResult = ((String[])msg.obj)[0];
				// "failed" and "error" show the same busy message.
				if (receivedResult.equals("done"))
				{
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.account_recovery_done));
				}
				else if (receivedResult.equals("failed"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				}
				else if (receivedResult.equals("not found"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.account_recovery_email_not_found));
				}
				else if (receivedResult.equals("error"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_LAST_CORRECT_SEND_ID:
			{
				String[] msgStrings = (String[])msg.obj;
				// Both fields must parse as integers, or the message ends in the catch below.
				// Their use is up to confirmLastCorrectSendId.
				int id = Integer.parseInt(msgStrings[0]);
				int flag = Integer.parseInt(msgStrings[1]);
				Manager.getInstance().confirmLastCorrectSendId(id, flag);
				break;
			}
			case MsgDict.S_CHANGE_NAME:
			{
				BaseProgressDialog.hideProgressDialog();
				// Mirrors the avatar case. On "done" the name already held in Manager.dispName
				// goes to the profile and the saved account row. Any other result resets dispName
				// from the profile, and "low" also explains why.
				if (((String[])msg.obj)[0].equals("done"))
				{
					Manager.getInstance().getMyProfile().setField(MyProfileData.DISPLAY, Manager.getInstance().dispName);
					Manager.getInstance().dbOpen();
					Manager.getInstance().dbInsert(
							Manager.getInstance().login, Manager.getInstance().password, Manager.getInstance().avatarId, Manager.getInstance().dispName
						);
					Manager.getInstance().dbClose();
					TopBarView.getInstance().updateView();
					LoginView.getInstance().updateView();
					HandlerEventInvoker.post(EventDict.GamePlayersViewShouldUpdate);
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.change_dispname_done));
				}
				else
				{
					if (((String[])msg.obj)[0].equals("low"))
						ToastHelper.toastS("{close}" + StringDict.getString(R.string.insufficient_pop_coin));
					Manager.getInstance().dispName = Manager.getInstance().getMyProfile().getField(MyProfileData.DISPLAY);
				}
				break;
			}
			case MsgDict.S_SIGN_UP:
			{
				String receivedResult = ((String[])msg.obj)[0];
				// Each failure blanks the pending login and password in Manager. "done" keeps them
				// and only closes the sign-up dialog.
				if (receivedResult.equals("exist"))
				{
					ToastHelper.toastL("{close}" + StringDict.getString(R.string.email_in_use));
					Manager.getInstance().login = "";
					Manager.getInstance().password = "";
				}
				else if (receivedResult.equals("max"))
				{
					Manager.getInstance().login = "";
					Manager.getInstance().password = "";
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.max_account_for_device));
				}
				else if (receivedResult.equals("error"))
				{
					Manager.getInstance().login = "";
					Manager.getInstance().password = "";
					// The server's text in field 1 is shown when present, otherwise a generic
					// message.
					if (((String[])msg.obj).length > 1)
						ToastHelper.toastS("{close}" + ((String[])msg.obj)[1]);
					else
						ToastHelper.toastS("{close}" + StringDict.getString(R.string.unknown_error));
				}
				else if (receivedResult.equals("done"))
				{
					ToastHelper.toastS("{info}" + StringDict.getString(R.string.welcome_renteno));
					CreateAccountDialog.getInstance().hideCreateAccountDialog();
				}
				
				BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_SET_REFERRER:
			{
				String receivedResult = ((String[])msg.obj)[0];
				String type = ((String[])msg.obj)[1];
				// Each result is shown through a queued S_SYSTEM_ALERT, which appears on a later
				// pass. Field 1 is read even when field 0 matches nothing.
				if (receivedResult.equals("wrong"))
				{
					notifyHandler(MsgDict.S_SYSTEM_ALERT, new String[] {
							StringDict.getString(R.string.refer_set_fail_title),
							StringDict.getString(R.string.refer_set_fail_content)});
				}
				else if (receivedResult.equals("exist"))
				{
					notifyHandler(MsgDict.S_SYSTEM_ALERT, new String[] {
							StringDict.getString(R.string.refer_set_already_done_title),
							StringDict.getString(R.string.refer_set_already_done_content)});
				}
				else if (receivedResult.equals("done"))
				{
					notifyHandler(MsgDict.S_SYSTEM_ALERT, new String[] {
							StringDict.getString(R.string.refer_set_done_title),
							StringDict.getString(R.string.refer_set_done_content)});
				}
				// The spinner is hidden only when field 1 is "set". Other types leave it as it is.
				if (type.equals("set"))
					BaseProgressDialog.hideProgressDialog();
				break;
			}
			case MsgDict.S_GET_USER_REFERRED_BY_ME:
			{
				BaseProgressDialog.hideProgressDialog();
				// Field 0 replaces "[x]" in the referral progress text.
				Dialog alert_dialog = StyledAlertDialog.create(
						StringDict.getString(R.string.referrer),
						StringDict.getString(R.string.refer_progress).replace("[x]", ((String[])msg.obj)[0]),
						BaseApp.getInstance()
					);
				StyledAlertDialog.okButton(
						alert_dialog,
						EmoDepot.getInstance().getSysImageString("{check}" + StringDict.getString(R.string.ok)), null
					);
				alert_dialog.show();
				break;
			}
			case MsgDict.S_CHANGE_EMAIL:
			{
				BaseProgressDialog.hideProgressDialog();
				// On success the new email becomes both the profile email and the login, then it
				// is saved with the other remembered fields.
				if (((String[])msg.obj)[0].equals("success"))
				{
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.change_email_done));
					String email = ((String[])msg.obj)[1];
					Manager.getInstance().getMyProfile().setField(MyProfileData.EMAIL, email);
					Manager.getInstance().login = email;
					Manager.getInstance().dbOpen();
					Manager.getInstance().dbInsert(
							Manager.getInstance().login, Manager.getInstance().password, Manager.getInstance().avatarId, Manager.getInstance().dispName
						);
					Manager.getInstance().dbClose();
				}
				else if (((String[])msg.obj)[0].equals("exist"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.email_in_use));
				}
				else if (((String[])msg.obj)[0].equals("error"))
				{
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.server_busy_try_again));
				}
				break;
			}
			case MsgDict.S_FLAG_AVATAR:
			{
				if (((String[])msg.obj)[0].equals("failed"))
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.insufficient_power));
				else if (((String[])msg.obj)[0].equals("done"))
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.flag_avatar_done));
				break;
			}
			case MsgDict.S_UNFLAG_AVATAR:
			{
				if (((String[])msg.obj)[0].equals("failed"))
					ToastHelper.toastS("{close}" + StringDict.getString(R.string.insufficient_power));
				else if (((String[])msg.obj)[0].equals("done"))
					ToastHelper.toastS("{check}" + StringDict.getString(R.string.flag_avatar_undone));
				break;
			}
			case MsgDict.S_SEARCH_USER:
			{
				BaseProgressDialog.hideProgressDialog();
				// Each reply adds one search result and closes the spinner.
				SearchUserListView.getInstance().add((String[])msg.obj);
				break;
			}
			default:
			{
				// Unlisted types fall through to the custom handler below with nothing done here.
				break;
			}
			}
			
			// Every message is also passed on to the app-specific handler
			HandlerEventInvoker.execute(EventDict.CustomHandlerShouldWork, null, msg);
		}
		catch (Exception e)
		{
			// The trace is only printed. The message is dropped and nothing is retried.
			e.printStackTrace();
		}
	}
}
