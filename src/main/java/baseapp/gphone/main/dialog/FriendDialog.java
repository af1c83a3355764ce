/*
 * Shows a single reusable full-screen dialog of actions for one friend and runs the chosen action.
 * friendOnItemClickListener_ takes the FriendData from a clicked view's tag, stores it in
 * selectedFriend_, fills the avatar and name, and shows the dialog. Every button handler reads
 * that shared selection; most of them open a StyledConfirmDialog whose yes handler sends a Manager
 * request, then dismiss the main dialog. updateFriendDialog shows or hides the moderation and
 * reward buttons from the user's power value. init must run before getInstance, and the
 * constructor registers a handler so the dialog is dismissed on ActivityOnDestroy.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.FriendData;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.MyProfileValueData;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.view.WebViewExt;
import baseapp.gphone.main.view.chat.NewMailView;
import baseapp.gphone.main.view.chat.PrivateChatContentView;
import baseapp.gphone.main.view.chat.PrivateChatListView;

public class FriendDialog implements IBaseDialog {

	public BaseApp baseApp;
	public Manager manager;

	/**
	 * Created once in the constructor and reused for every friend. The item listener shows it, and
	 * the button handlers and onDestroy dismiss it.
	 */
	public Dialog mDialog;

	/**
	 * Only one of the web view and the image view is used; BaseConfig.WEB_AVATAR_ENABLED picks
	 * which, and the constructor hides the other.
	 */
	public WebViewExt friendAvaWV_;
	public ImageView friendAvaIV_;
	public TextView friendDispTV_;
	public Button friendRemoveFriendsBtn_;
	public Button friendPrivateChatBtn_;
	public Button friendRequestGameBtn_;
	public Button friendViewProfileBtn_;
	public Button friendSendMailBtn_;

	public Button friendFlagAvaBtn_;
	public Button friendUnflagAvaBtn_;
	public Button friendPopBtn_;
	public Button friendCoinBtn_;
	public Button friendMute24HrBtn_;
	public Button friendMutePermBtn_;
	public Button friendMute30MinBtn_;
	public Button friendSuspend60MinBtn_;
	public Button friendSuspend24HrBtn_;
	public Button friendSuspendPermBtn_;
	public Button friendCancelBtn_;

	/**
	 * Set on each tagged item click and read by every button handler. A confirm dialog's yes
	 * handler reads it when yes is pressed, not when the confirm dialog was built. Cancel sets it
	 * to null, so another item click must come before any further button use.
	 */
	public FriendData selectedFriend_;

	/**
	 * Click handler for views whose tag holds a FriendData. It fills the dialog from that friend
	 * before showing it.
	 */
	public View.OnClickListener friendOnItemClickListener_ = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Object tagObj = view.getTag();
			// A view with no tag does not open the dialog; it asks the manager to refresh the
			// friend list instead.
			if (tagObj == null) {
				manager.updateFriendList();
			} else {
				// The tag is cast without a type check, so a tag of any other type throws
				// ClassCastException here.
				selectedFriend_ = (FriendData) view.getTag();
				if (selectedFriend_ != null) {
					if (BaseConfig.WEB_AVATAR_ENABLED) {
						// The URL is passed through toJsStringLiteral so that it lands in the
						// javascript: URL as one quoted string argument to setAvatar inside the
						// page loaded in the constructor.
						String avaUrl = D.getAvatarURL(selectedFriend_
								.getField(FriendData.AVATAR));
						friendAvaWV_.loadUrl("javascript:setAvatar("
								+ toJsStringLiteral(avaUrl) + ")");
					} else {
						// Passes null as the second argument to getAvatarAsync and sets whatever
						// bitmap it returns straight away.
						friendAvaIV_.setImageBitmap(AvatarDepot.getInstance()
								.getAvatarAsync(
										selectedFriend_
												.getField(FriendData.AVATAR),
										null));
					}
					// The text reads "display (uid-label: uid)", for example "Ann (UID: 42)" when
					// the uid string resource is "UID".
					friendDispTV_.setText(selectedFriend_
							.getField(FriendData.DISPLAY)
							+ " ("
							+ baseApp.getString(R.string.uid)
							+ ": "
							+ selectedFriend_.getField(FriendData.UID)
							+ ")");

					// Shown only after the avatar and text are set, so the friend from the
					// previous click is not shown even briefly.
					mDialog.show();
				}
			}
		}
	};

	private static String toJsStringLiteral(String value) {
		// String.valueOf turns a null argument into the text "null", so a missing avatar URL still
		// yields a valid literal.
		String s = String.valueOf(value);
		// The length plus two only sets the starting capacity; escapes add six chars each and the
		// builder grows as needed.
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || "./:_-?=&".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				// Formats each char as four lowercase hex digits. A char never exceeds 0xffff, so
				// four digits always fit. A character outside the BMP arrives as two surrogate
				// chars, each escaped on its own, which JavaScript joins back into one character.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('"');
		return sb.toString();
	}

	/*************** singleton related ****************/

	public static FriendDialog getInstance() {
		// Returns whatever init stored under this class, so init has to be called first.
		return (FriendDialog) SingletonMap.getInstance().get(
				FriendDialog.class);
	}

	@Override
	public void onDestroy() {
		// Null check, because onDestroy can be called through the registered event handler.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Each call constructs a new dialog, with a new destroy handler, and stores it in
	 * SingletonMap.
	 */
	public static void init() {
		FriendDialog singleton = new FriendDialog();
		SingletonMap.getInstance().set(singleton);
	}

	private FriendDialog() {
		// Registered before anything else, so each instance dismisses its own dialog when the
		// ActivityOnDestroy event fires.
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy,
				new EventHandler() {
					@Override
					public void onEvent(Object sender, Object args) {
						FriendDialog.this.onDestroy();
					}
				});

		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();

		// BaseApp is the context for the Dialog. The translucent, no-title, full-screen theme lets
		// the layout's own background, set just below, act as the dialog frame.
		mDialog = new Dialog(baseApp,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.friend_dialog);
		mDialog.findViewById(R.id.friend_bg).setBackgroundResource(
				BaseConfig.BG_DIALOG);

		friendAvaWV_ = (WebViewExt) mDialog.findViewById(R.id.friend_avatar);
		friendAvaIV_ = (ImageView) mDialog.findViewById(R.id.friend_avatar_iv);
		if (BaseConfig.WEB_AVATAR_ENABLED) {
			// The HTML page is loaded once here; each later item click only calls setAvatar inside
			// it.
			friendAvaWV_.loadJSandURL(null, "file:///android_asset/AvatarView.html");
			friendAvaIV_.setVisibility(View.INVISIBLE);
		} else {
			friendAvaWV_.setVisibility(View.INVISIBLE);
		}

		friendDispTV_ = (TextView) mDialog.findViewById(R.id.friend_dispname);

		// 1-on-1 chat
		friendPrivateChatBtn_ = (Button) mDialog
				.findViewById(R.id.friend_private_chat);
		// Refuses to chat with yourself by comparing the selected uid with the uid in the user's
		// own profile.
		friendPrivateChatBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check not self
				if (selectedFriend_.getField(OnlineUserData.UID).equals(
						manager.getMyProfile().getField(OnlineUserData.UID))) {
					baseApp.toastS("{close}"
							+ baseApp.getString(R.string.chat_not_self));
				} else {
					mDialog.dismiss();

					// The target uid is set and the conversation is added to the list before the
					// view switch, so the chat content view opens on this friend.
					PrivateChatContentView.getInstance().privateChatWithUid_ = selectedFriend_.getField(OnlineUserData.UID);
					OnlineUserData ud = selectedFriend_.toOnlineUserData();
					PrivateChatListView.getInstance().privateChatListAdapter_.addConversationTo(ud);
					baseApp.showView(ViewStage.STAGE_PRIVATE_CHAT_CONTENT);
					mDialog.dismiss();
				}
			}
		});

		// remove from friend
		friendRemoveFriendsBtn_ = (Button) mDialog
				.findViewById(R.id.friend_remove_friend);
		// The removal request is sent only after the user confirms. The main dialog is dismissed
		// as soon as the confirm dialog is shown, so only the confirm dialog stays on screen.
		friendRemoveFriendsBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ask for confirmation
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.remove_friend),
								selectedFriend_.getField(OnlineUserData.DISPLAY), baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The progress dialog is shown before the request is sent.
								BaseProgressDialog.showProgressDialog(
										baseApp.getString(R.string.remove_friend),
										baseApp.getString(R.string.removing_friend));
								manager.removeFriend(selectedFriend_
										.getField(OnlineUserData.UID));
								dlg.dismiss();
							}
						});

				// Passes null as the no button's handler.
				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);

				dlg.show();

				mDialog.dismiss();
			}
		});

		// request game
		friendRequestGameBtn_ = (Button) mDialog
				.findViewById(R.id.friend_request_game);
		friendRequestGameBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// view profile
		friendViewProfileBtn_ = (Button) mDialog.findViewById(R.id.friend_match_history);
		// Shows a progress dialog, asks the manager for the friend's profile by uid, and then
		// closes this dialog.
		friendViewProfileBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseProgressDialog.showProgressDialog(baseApp
						.getString(R.string.load_profile), baseApp
						.getString(R.string.loading_profile));
				manager.getUserProfile(selectedFriend_
						.getField(OnlineUserData.UID));

				mDialog.dismiss();
			}
		});

		// send mail
		friendSendMailBtn_ = (Button) mDialog.findViewById(R.id.friend_send_mail);
		friendSendMailBtn_
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This dialog is dismissed before the new mail view is given the friend's uid,
				// display name and avatar. The last two arguments are empty strings.
				mDialog.dismiss();
				NewMailView.getInstance().createMail(
						selectedFriend_
						.getField(OnlineUserData.UID),
						selectedFriend_
						.getField(OnlineUserData.DISPLAY),
						selectedFriend_
						.getField(OnlineUserData.AVATAR),
						"", "");
			}
		});

		// flag avatar
		friendFlagAvaBtn_ = (Button) mDialog.findViewById(R.id.friend_flag_avatar);
		// Same confirm-then-request pattern as removal, without a progress dialog; yes sends a
		// flag request for the selected uid.
		friendFlagAvaBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.flag_avatar),
						selectedFriend_.getField(OnlineUserData.DISPLAY), baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								manager.flagAvatar(selectedFriend_
										.getField(OnlineUserData.UID));
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// unflag avatar
		friendUnflagAvaBtn_ = (Button) mDialog.findViewById(R.id.friend_unflag_avatar);
		// Mirror of the flag button; yes sends an unflag request for the selected uid.
		friendUnflagAvaBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.unflag_avatar),
						selectedFriend_.getField(OnlineUserData.DISPLAY), baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								manager.unflagAvatar(selectedFriend_
										.getField(OnlineUserData.UID));
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// pop
		friendPopBtn_ = (Button) mDialog.findViewById(R.id.friend_pop);
		friendPopBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.reward_pop),
						baseApp.getString(R.string.reward_pop_to)+
						selectedFriend_.getField(OnlineUserData.DISPLAY)+"?", baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sends a fixed amount of 50 with a note made from the reward_from
								// string, a space and the user's own display name, for example
								// "From Bob".
								manager.rewardPop(selectedFriend_
										.getField(OnlineUserData.UID),
										50, baseApp.getString(R.string.reward_from)+" "+
										manager.getMyProfile()
										.getField(MyProfileData.DISPLAY));
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// coin
		friendCoinBtn_ = (Button) mDialog.findViewById(R.id.friend_coin);
		friendCoinBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.reward_coin),
						baseApp.getString(R.string.reward_coin_to)+
						selectedFriend_.getField(OnlineUserData.DISPLAY)+"?", baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same as the pop reward, but with a fixed amount of 100.
								manager.rewardCoin(selectedFriend_
										.getField(OnlineUserData.UID),
										100, baseApp.getString(R.string.reward_from)+" "+
										manager.getMyProfile()
										.getField(MyProfileData.DISPLAY));
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// silence 24 hr
		friendMute24HrBtn_ = (Button) mDialog.findViewById(R.id.friend_mute_24);
		friendMute24HrBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.mute_24hr),
						selectedFriend_.getField(OnlineUserData.DISPLAY), baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The second array element is the duration in the unit the manager
								// expects. Here it is "1440", which matches the 24-hour label as
								// 24 × 60 minutes.
								manager.mute(
										new String[] {
												selectedFriend_
												.getField(OnlineUserData.UID),
												"1440" });
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// permanently silence
		friendMutePermBtn_ = (Button) mDialog.findViewById(R.id.friend_mute_perm);
		friendMutePermBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.mute_perm),
						selectedFriend_.getField(OnlineUserData.DISPLAY), baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Instead of a number, the literal "permanent" is sent as the
								// duration.
								manager.mute(
										new String[] {
												selectedFriend_
												.getField(OnlineUserData.UID),
												"permanent" });
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// silence 30 min
		friendMute30MinBtn_ = (Button) mDialog.findViewById(R.id.friend_mute);
		friendMute30MinBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.mute_30min),
						selectedFriend_.getField(OnlineUserData.DISPLAY), baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// "30" goes with the 30-minute label, which is consistent with the
								// manager's mute durations being in minutes.
								manager.mute(
										new String[] {
												selectedFriend_
												.getField(OnlineUserData.UID),
												"30" });
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// suspend 60 min
		friendSuspend60MinBtn_ = (Button) mDialog.findViewById(R.id.friend_suspend);
		friendSuspend60MinBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.ban_60min),
						selectedFriend_.getField(OnlineUserData.DISPLAY), baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Suspend takes the same uid-and-duration array as mute; "60" goes
								// with the 60-minute label.
								manager.suspend(
										new String[] {
												selectedFriend_
												.getField(OnlineUserData.UID),
												"60" });
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// suspend 24 hr
		friendSuspend24HrBtn_ = (Button) mDialog.findViewById(R.id.friend_suspend_24);
		friendSuspend24HrBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.ban_24hr),
						selectedFriend_.getField(OnlineUserData.DISPLAY), baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// "1440" here, as for the 24-hour mute, is 24 × 60.
								manager.suspend(
										new String[] {
												selectedFriend_
												.getField(OnlineUserData.UID),
												"1440" });
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// permanent
		friendSuspendPermBtn_ = (Button) mDialog.findViewById(R.id.friend_suspend_perm);
		friendSuspendPermBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.ban_perm),
						selectedFriend_.getField(OnlineUserData.DISPLAY), baseApp);

				StyledConfirmDialog.yesButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{check}"
								+ baseApp.getString(R.string.yes)),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The literal "permanent" is the duration, as for the permanent
								// mute.
								manager.suspend(
										new String[] {
												selectedFriend_
												.getField(OnlineUserData.UID),
												"permanent" });
								dlg.dismiss();
							}
						});

				StyledConfirmDialog.noButton(dlg, 
						EmoDepot.getInstance().getSysImageString("{close}"
								+ baseApp.getString(R.string.no)),
								null);
				dlg.show();

				mDialog.dismiss();
			}
		});

		// cancel
		friendCancelBtn_ = (Button) mDialog
				.findViewById(R.id.friend_cancel);
		friendCancelBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog and clears the selection, so this is the only handler that
				// leaves selectedFriend_ as null.
				mDialog.dismiss();
				selectedFriend_ = null;
			}
		});
	}

	/* 
	 * show relevant component depend on role 
	 */
	public void updateFriendDialog() {
		// The power field is parsed again in each condition, and a non-numeric value throws
		// NumberFormatException. Roles are tested from highest to lowest and the first match wins.
		// Chat, remove, mail, view profile, request game and cancel are never changed here. The
		// item click does not call this method, so it has to run beforehand for the buttons to
		// match the user's role.
		if (UserPower.equalsOrLargerThanRole(Integer.parseInt(manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.SUPER_ADMIN)) {
			friendPopBtn_.setVisibility(Button.VISIBLE);
			friendCoinBtn_.setVisibility(Button.VISIBLE);
			friendSuspend60MinBtn_.setVisibility(Button.VISIBLE);
			friendSuspend24HrBtn_.setVisibility(Button.VISIBLE);
			friendSuspendPermBtn_.setVisibility(Button.VISIBLE);			
			friendMute30MinBtn_.setVisibility(Button.VISIBLE);
			friendMute24HrBtn_.setVisibility(Button.VISIBLE);
			friendMutePermBtn_.setVisibility(Button.VISIBLE);
			friendFlagAvaBtn_.setVisibility(Button.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(Button.VISIBLE);
		} else if (UserPower.equalsOrLargerThanRole(Integer.parseInt(manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.ADMIN)) {
			friendPopBtn_.setVisibility(Button.VISIBLE);
			friendCoinBtn_.setVisibility(Button.VISIBLE);
			friendSuspend60MinBtn_.setVisibility(Button.VISIBLE);
			friendSuspend24HrBtn_.setVisibility(Button.VISIBLE);
			friendSuspendPermBtn_.setVisibility(Button.GONE); // cannot permanently suspend
			friendMute30MinBtn_.setVisibility(Button.VISIBLE);
			friendMute24HrBtn_.setVisibility(Button.VISIBLE);
			friendMutePermBtn_.setVisibility(Button.GONE); // cannot mute permanently
			friendFlagAvaBtn_.setVisibility(Button.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(Button.VISIBLE);
		} else if (UserPower.equalsOrLargerThanRole(Integer.parseInt(manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.POWER_OFFICER)) {
			friendPopBtn_.setVisibility(Button.GONE); // must use higher rank
			friendCoinBtn_.setVisibility(Button.GONE); // must use higher rank
			friendSuspend60MinBtn_.setVisibility(Button.VISIBLE);
			friendSuspend24HrBtn_.setVisibility(Button.GONE);
			friendSuspendPermBtn_.setVisibility(Button.GONE); // cannot permanently suspend
			friendMute30MinBtn_.setVisibility(Button.VISIBLE);
			friendMute24HrBtn_.setVisibility(Button.VISIBLE);
			friendMutePermBtn_.setVisibility(Button.GONE); // cannot mute permanently
			friendFlagAvaBtn_.setVisibility(Button.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(Button.VISIBLE);
		} else if (UserPower.equalsOrLargerThanRole(Integer.parseInt(manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.OFFICER)) {
			friendPopBtn_.setVisibility(Button.GONE);
			friendCoinBtn_.setVisibility(Button.GONE);
			friendSuspend60MinBtn_.setVisibility(Button.GONE);
			friendSuspend24HrBtn_.setVisibility(Button.GONE);
			friendSuspendPermBtn_.setVisibility(Button.GONE);			
			friendMute30MinBtn_.setVisibility(Button.VISIBLE);
			friendMute24HrBtn_.setVisibility(Button.GONE);
			friendMutePermBtn_.setVisibility(Button.GONE); // cannot mute permanently
			friendFlagAvaBtn_.setVisibility(Button.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(Button.VISIBLE);
		} else {
			friendPopBtn_.setVisibility(Button.GONE);
			friendCoinBtn_.setVisibility(Button.GONE);
			friendSuspend60MinBtn_.setVisibility(Button.GONE);
			friendSuspend24HrBtn_.setVisibility(Button.GONE);
			friendSuspendPermBtn_.setVisibility(Button.GONE);			
			friendMute30MinBtn_.setVisibility(Button.GONE);
			friendMute24HrBtn_.setVisibility(Button.GONE);
			friendMutePermBtn_.setVisibility(Button.GONE); // cannot mute permanently
			friendFlagAvaBtn_.setVisibility(Button.GONE);
			friendUnflagAvaBtn_.setVisibility(Button.GONE);
		}
	}
}
