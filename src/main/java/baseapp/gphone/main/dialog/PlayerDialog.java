/*
 * Shows a full-screen menu of actions on one chosen player and sends the chosen action through
 * Manager. init builds the single instance and stores it in SingletonMap. Its constructor inflates
 * the layout once and wires the buttons. The entry points (the row click listener, showOppoMenu,
 * showMyMenu and show) only fill in selectedPlayer_, the avatar and the name line, then show the
 * dialog. The button handlers read selectedPlayer_ when tapped, so that field is the state the
 * entry points and handlers share. updatePlayerDialog separately shows or hides the moderation and
 * reward buttons according to the current user's own power.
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

/**
 * Kept as one shared instance: the constructor is private, and init is the only place an instance
 * is created.
 */
public class PlayerDialog implements IBaseDialog {

    /**
     * The menu itself, built once in the constructor and reused for every player. onDestroy and
     * the action handlers only dismiss it; nothing recreates it.
     */
    public Dialog mDialog;
    public BaseApp baseApp;
    /**
     * Only one of the two avatar views is used. BaseConfig.WEB_AVATAR_ENABLED picks it, both in
     * the constructor and in every show path.
     */
    public WebViewExt playerAvaWV_;
    public ImageView playerAvaIV_;
    public TextView playerDispTV_;
    public Button playerPrivateChatBtn_;
    public Button playerAddFriendsBtn_;
    public Button playerRequestGameBtn_;
    public Button playerBlackListBtn_;
    public Button playerFlagAvaBtn_;
    public Button playerUnflagAvaBtn_;
    public Button playerPopBtn_;
    public Button playerCoinBtn_;
    public Button playerMute24HrBtn_;
    public Button playerMutePermBtn_;
    public Button playerMute30MinBtn_;
    public Button playerSuspend60MinBtn_;
    public Button playerSuspend24HrBtn_;
    public Button playerSuspendPermBtn_;
    public Button playerViewProfileBtn_;
    public Button playerSendMailBtn_;
    public Button playerCancelBtn_;

    /**
     * The player the open menu acts on. Each entry point sets it before showing the dialog, and
     * the handlers read it at tap time. Only the cancel button sets it back to null, so after any
     * other action it still holds the last player.
     */
    public OnlineUserData selectedPlayer_;

    public Manager manager;

    /**
     * Only looks up what init stored, so init must have run before any call here.
     */
    public static PlayerDialog getInstance() {
        return (PlayerDialog)SingletonMap.getInstance().get(PlayerDialog.class);
    }

    @Override
    public void onDestroy() {
        // Dismissing on activity destroy keeps the dialog from staying attached to a window that
        // is being torn down.
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    /**
     * Must run before getInstance, on the main thread, because the constructor creates a Dialog
     * and Android views. Each call builds a new instance and registers one more destroy handler.
     */
    public static void init() {
        PlayerDialog inst = new PlayerDialog();
        SingletonMap.getInstance().set(inst);
    }

    private PlayerDialog() {
        // Hooks this instance to the activity destroy event, so the menu is dismissed when that
        // event fires.
        HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
            @Override
            public void onEvent(Object who, Object data) {
                PlayerDialog.this.onDestroy();
            }
        });
        baseApp = BaseApp.getInstance();
        manager = Manager.getInstance();
        // BaseApp is the Dialog's context, so BaseApp.getInstance must already return the running
        // app at this point.
        mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.setContentView(R.layout.player_dialog);
        mDialog.findViewById(R.id.player_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

        playerAvaWV_    = (WebViewExt)mDialog.findViewById(R.id.player_avatar);
        playerAvaIV_    = (ImageView)mDialog.findViewById(R.id.player_avatar_iv);
        // The web avatar page is loaded once here. The show paths later only call its setAvatar
        // function through loadUrl.
        if (BaseConfig.WEB_AVATAR_ENABLED) {
            playerAvaWV_.loadJSandURL(null, "file:///android_asset/AvatarView.html");
            // INVISIBLE rather than GONE keeps the unused avatar view's space in the layout, so
            // both modes share the same layout geometry.
            playerAvaIV_.setVisibility(View.INVISIBLE);
        } else {
            playerAvaWV_.setVisibility(View.INVISIBLE);
        }
        playerDispTV_   = (TextView) mDialog.findViewById(R.id.player_dispname);
        playerPrivateChatBtn_   = (Button) mDialog.findViewById(R.id.player_private_chat);
        playerPrivateChatBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UIDs are compared as strings with equals, so selectedPlayer_ must carry a
                // non-null UID. Trying to chat with oneself only shows a toast and leaves the menu
                // open.
                if(selectedPlayer_.getField(OnlineUserData.UID).
                        equals(manager.getMyProfile().getField(OnlineUserData.UID))) {
                        baseApp.toastS("{close}"+baseApp.getString(R.string.chat_not_self));
                } else {
                    // The chat target UID and the conversation list entry are set up before
                    // showView switches stage, so the private chat stage is entered with both
                    // already in place.
                    PrivateChatContentView.getInstance().privateChatWithUid_ = selectedPlayer_.getField(OnlineUserData.UID);
                    PrivateChatListView.getInstance().privateChatListAdapter_.addConversationTo(selectedPlayer_);
                    baseApp.showView(ViewStage.STAGE_PRIVATE_CHAT_CONTENT);
                    mDialog.dismiss();
                }
            }
        });
        playerAddFriendsBtn_    = (Button) mDialog.findViewById(R.id.player_add_friend);
        playerAddFriendsBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same self check as private chat. Otherwise a progress dialog appears, the
                // add-friend request goes out, and the menu closes without waiting for the result.
                if (selectedPlayer_.getField(OnlineUserData.UID).
                        equals(manager.getMyProfile().getField(OnlineUserData.UID))) {
                    baseApp.toastS("{close}"+baseApp.getString(R.string.friend_add_not_self));
                } else {
                    BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.add_friend),
                            baseApp.getString(R.string.adding_friend));
                    manager.addFriend(selectedPlayer_.getField(OnlineUserData.UID));
                    mDialog.dismiss();
                }
            }
        });
        playerRequestGameBtn_    = (Button) mDialog.findViewById(R.id.player_request_game);
        playerRequestGameBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        playerBlackListBtn_    = (Button) mDialog.findViewById(R.id.player_blacklist);
        playerBlackListBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPlayer_.getField(OnlineUserData.UID).
                        equals(manager.getMyProfile().getField(OnlineUserData.UID))) {
                    baseApp.toastS("{close}"+baseApp.getString(R.string.blacklist_user_not_self));
                } else {
                    // The message is the blacklist prompt, a space, the display name and a
                    // question mark. For example, a player named Ann gives the prompt followed by
                    // " Ann?".
                    final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.add_blacklist),
                            baseApp.getString(R.string.add_blacklist_confirm) + " " +
                                    selectedPlayer_.getField(OnlineUserData.DISPLAY) + "?", baseApp);
                    // Like every Yes handler below, this one reads selectedPlayer_ when Yes is
                    // tapped, not when the confirm opened. It acts on whoever that field holds at
                    // that moment.
                    StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            // The blacklist request is sent first, then the progress dialog is
                            // shown, then the confirm is closed.
                            manager.addBlackList(selectedPlayer_.getField(OnlineUserData.UID));
                            BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.add_blacklist),
                                    baseApp.getString(R.string.adding_blacklist));
                            dlg.dismiss();
                        }
                    });
                    // No is given a null listener, so what it does is left to StyledConfirmDialog.
                    StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                    dlg.show();
                    // The menu is dismissed right after the confirm is shown, so only the confirm
                    // remains on screen. The same order is used by every confirm-based action
                    // below.
                    mDialog.dismiss();
                }
            }
        });
        playerFlagAvaBtn_    = (Button) mDialog.findViewById(R.id.player_flag_avatar);
        playerFlagAvaBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike chat, friend and blacklist, flagging has no self check. The confirm's
                // message is just the display name.
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.flag_avatar),
                        selectedPlayer_.getField(OnlineUserData.DISPLAY) , baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        manager.flagAvatar(selectedPlayer_.getField(OnlineUserData.UID));
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });
        playerUnflagAvaBtn_    = (Button) mDialog.findViewById(R.id.player_unflag_avatar);
        playerUnflagAvaBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the flag button, with unflagAvatar as the call made on Yes.
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.unflag_avatar),
                        selectedPlayer_.getField(OnlineUserData.DISPLAY) , baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        manager.unflagAvatar(selectedPlayer_.getField(OnlineUserData.UID));
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });

        playerPopBtn_   = (Button) mDialog.findViewById(R.id.player_pop);
        playerPopBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is followed directly by the name and a question mark, with no space
                // inserted, unlike the blacklist message.
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.reward_pop),
                        baseApp.getString(R.string.reward_pop_to) +
                        selectedPlayer_.getField(OnlineUserData.DISPLAY) + "?", baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a fixed amount of 50. The attached note is the reward_from text, a
                        // space, and the current user's display name taken from MyProfileData.
                        manager.rewardPop(selectedPlayer_.getField(OnlineUserData.UID),
                                        50,
                                        baseApp.getString(R.string.reward_from) + " " +
                                        manager.getMyProfile().getField(MyProfileData.DISPLAY)
                        );
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });

        playerCoinBtn_   = (Button) mDialog.findViewById(R.id.player_coin);
        playerCoinBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.reward_coin),
                        baseApp.getString(R.string.reward_coin_to) +
                                selectedPlayer_.getField(OnlineUserData.DISPLAY) + "?", baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // Same shape as the pop reward, but with a fixed amount of 100.
                        manager.rewardCoin(selectedPlayer_.getField(OnlineUserData.UID),
                                        100,
                                        baseApp.getString(R.string.reward_from) + " " +
                                                manager.getMyProfile().getField(MyProfileData.DISPLAY)
                        );
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });

        playerMute24HrBtn_   = (Button) mDialog.findViewById(R.id.player_mute_24);
        playerMute24HrBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.mute_24hr),
                        selectedPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // mute takes a two-element array: the target UID, then a duration string.
                        // This button sends "1440", the 30-minute button sends "30" and the
                        // permanent button sends "permanent".
                        manager.mute(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "1440"} );
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });
        playerMutePermBtn_   = (Button) mDialog.findViewById(R.id.player_mute_perm);
        playerMutePermBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.mute_perm),
                        selectedPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        manager.mute(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "permanent"} );
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });
        playerMute30MinBtn_   = (Button) mDialog.findViewById(R.id.player_mute);
        playerMute30MinBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.mute_30min),
                        selectedPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        manager.mute(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "30"} );
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });

        playerSuspend60MinBtn_   = (Button) mDialog.findViewById(R.id.player_suspend);
        playerSuspend60MinBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.ban_60min),
                        selectedPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // Suspensions use the same two-element array shape as mute. The three
                        // suspend buttons send "60", "1440" and "permanent" as the second element.
                        manager.suspend(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "60"} );
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });
        playerSuspend24HrBtn_   = (Button) mDialog.findViewById(R.id.player_suspend_24);
        playerSuspend24HrBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.ban_24hr),
                        selectedPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        manager.suspend(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "1440"} );
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });
        playerSuspendPermBtn_   = (Button) mDialog.findViewById(R.id.player_suspend_perm);
        playerSuspendPermBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.ban_perm),
                        selectedPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        manager.suspend(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "permanent"} );
                        dlg.dismiss();
                    }
                });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }
        });

        playerViewProfileBtn_   = (Button) mDialog.findViewById(R.id.player_profile);
        playerViewProfileBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is only requested here. The progress dialog stays up while
                // getUserProfile runs elsewhere, and the menu closes at once.
                BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.load_profile),
                                baseApp.getString(R.string.loading_profile));
                manager.getUserProfile(selectedPlayer_.getField(OnlineUserData.UID));
                mDialog.dismiss();
            }
        });

        playerSendMailBtn_   = (Button) mDialog.findViewById(R.id.player_send_mail);
        playerSendMailBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first does not clear selectedPlayer_, so the UID, name and avatar
                // read next still belong to the chosen player. The last two arguments are passed
                // as empty strings.
                mDialog.dismiss();
                NewMailView.getInstance().createMail(
                        selectedPlayer_.getField(OnlineUserData.UID),
                        selectedPlayer_.getField(OnlineUserData.DISPLAY),
                        selectedPlayer_.getField(OnlineUserData.AVATAR),
                        "",
                        ""
                );
            }
        });

        playerCancelBtn_   = (Button) mDialog.findViewById(R.id.player_cancel);
        playerCancelBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only handler that clears selectedPlayer_, doing so after the dismiss call.
                mDialog.dismiss();
                selectedPlayer_ = null;
            }
        });
    }

    /**
     * Meant to be attached to views whose tag is an OnlineUserData. A view with no tag leaves
     * selectedPlayer_ null, and nothing is shown.
     */
    public View.OnClickListener playerOnItemClickListener_ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stored before the power check, so a player skipped by the check below still remains
            // in selectedPlayer_.
            selectedPlayer_ = (OnlineUserData)v.getTag();
            if(selectedPlayer_ != null) {
                // POWER must hold a decimal integer. Integer.parseInt throws NumberFormatException
                // on null or on any other text.
                int power = Integer.parseInt(selectedPlayer_.getField(OnlineUserData.POWER));
                // players at power level 25 or above get no menu
                if(UserPower.equalsOrLargerThanRole(power, UserPower.SUPER_ADMIN)) {
                    return;
                }
                if (BaseConfig.WEB_AVATAR_ENABLED) {
                    playerAvaWV_.loadUrl("javascript:setAvatar(" +
                            jsString(D.getAvatarURL(selectedPlayer_.getField(OnlineUserData.AVATAR))) + ")");
                } else {
                    // getAvatarAsync is called with a null callback. Whatever bitmap it returns
                    // now is set, and nothing in this method updates the view again later.
                    playerAvaIV_.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(selectedPlayer_.getField(OnlineUserData.AVATAR), null));
                }
                // The name line is the display name followed by the UID in brackets. For example,
                // Ann with UID 123 gives "Ann (123)".
                playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY) +
                        " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
                mDialog.show();
            }
        }
    };

    /**
     * Visibility stays as last set, so this must be called whenever the current user's power may
     * have changed. The POWER field is parsed again in each branch test, so a non-numeric value
     * throws.
     */
    public void updatePlayerDialog() {
        // Roles are tested from SUPER_ADMIN down to OFFICER, and the first match wins. Of the ten
        // buttons handled here, the visible counts are ten, eight, five, three, then none.
        if (UserPower.equalsOrLargerThanRole(Integer.parseInt(
                manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.SUPER_ADMIN)) {
            playerPopBtn_.setVisibility(View.VISIBLE);
            playerCoinBtn_.setVisibility(View.VISIBLE);
            playerSuspend60MinBtn_.setVisibility(View.VISIBLE);
            playerSuspend24HrBtn_.setVisibility(View.VISIBLE);
            playerSuspendPermBtn_.setVisibility(View.VISIBLE);
            playerMute30MinBtn_.setVisibility(View.VISIBLE);
            playerMute24HrBtn_.setVisibility(View.VISIBLE);
            playerMutePermBtn_.setVisibility(View.VISIBLE);
            playerFlagAvaBtn_.setVisibility(View.VISIBLE);
            playerUnflagAvaBtn_.setVisibility(View.VISIBLE);
        } else if (UserPower.equalsOrLargerThanRole(Integer.parseInt(
                manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.ADMIN)) {
            playerPopBtn_.setVisibility(View.VISIBLE);
            playerCoinBtn_.setVisibility(View.VISIBLE);
            playerSuspend60MinBtn_.setVisibility(View.VISIBLE);
            playerSuspend24HrBtn_.setVisibility(View.VISIBLE);
            // Admins get every button except permanent suspend and permanent mute.
            playerSuspendPermBtn_.setVisibility(View.GONE);
            playerMute30MinBtn_.setVisibility(View.VISIBLE);
            playerMute24HrBtn_.setVisibility(View.VISIBLE);
            playerMutePermBtn_.setVisibility(View.GONE);
            playerFlagAvaBtn_.setVisibility(View.VISIBLE);
            playerUnflagAvaBtn_.setVisibility(View.VISIBLE);
        } else if (UserPower.equalsOrLargerThanRole(Integer.parseInt(
                manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.POWER_OFFICER)) {
            // At POWER_OFFICER level, rewards, the 24-hour and permanent suspends, and permanent
            // mute are hidden. The 60-minute suspend, the 30-minute and 24-hour mutes, and flag
            // and unflag stay.
            playerPopBtn_.setVisibility(View.GONE);
            playerCoinBtn_.setVisibility(View.GONE);
            playerSuspend60MinBtn_.setVisibility(View.VISIBLE);
            playerSuspend24HrBtn_.setVisibility(View.GONE);
            playerSuspendPermBtn_.setVisibility(View.GONE);
            playerMute30MinBtn_.setVisibility(View.VISIBLE);
            playerMute24HrBtn_.setVisibility(View.VISIBLE);
            playerMutePermBtn_.setVisibility(View.GONE);
            playerFlagAvaBtn_.setVisibility(View.VISIBLE);
            playerUnflagAvaBtn_.setVisibility(View.VISIBLE);
        } else if (UserPower.equalsOrLargerThanRole(Integer.parseInt(
                manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.OFFICER)) {
            // At OFFICER level, only the 30-minute mute and the flag and unflag buttons remain
            // visible.
            playerPopBtn_.setVisibility(View.GONE);
            playerCoinBtn_.setVisibility(View.GONE);
            playerSuspend60MinBtn_.setVisibility(View.GONE);
            playerSuspend24HrBtn_.setVisibility(View.GONE);
            playerSuspendPermBtn_.setVisibility(View.GONE);
            playerMute30MinBtn_.setVisibility(View.VISIBLE);
            playerMute24HrBtn_.setVisibility(View.GONE);
            playerMutePermBtn_.setVisibility(View.GONE);
            playerFlagAvaBtn_.setVisibility(View.VISIBLE);
            playerUnflagAvaBtn_.setVisibility(View.VISIBLE);
        } else {
            // Below OFFICER, all ten of these buttons are GONE. The buttons this method never
            // touches keep whatever visibility the layout gave them.
            playerPopBtn_.setVisibility(View.GONE);
            playerCoinBtn_.setVisibility(View.GONE);
            playerSuspend60MinBtn_.setVisibility(View.GONE);
            playerSuspend24HrBtn_.setVisibility(View.GONE);
            playerSuspendPermBtn_.setVisibility(View.GONE);
            playerMute30MinBtn_.setVisibility(View.GONE);
            playerMute24HrBtn_.setVisibility(View.GONE);
            playerMutePermBtn_.setVisibility(View.GONE);
            playerFlagAvaBtn_.setVisibility(View.GONE);
            playerUnflagAvaBtn_.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the menu for the opponent returned by Manager. If there is none, selectedPlayer_
     * becomes null and nothing shows. It uses the same power gate and view setup as the row
     * listener.
     */
    public void showOppoMenu( ) {
        selectedPlayer_ = manager.getOpponentProfile();
        if(selectedPlayer_ != null) {
            int power = Integer.parseInt(selectedPlayer_.getField(OnlineUserData.POWER));
            if(UserPower.equalsOrLargerThanRole(power, UserPower.SUPER_ADMIN)) {
                return;
            }
            if (BaseConfig.WEB_AVATAR_ENABLED) {
                playerAvaWV_.loadUrl("javascript:setAvatar(" +
                        jsString(D.getAvatarURL(selectedPlayer_.getField(OnlineUserData.AVATAR))) + ")");
            } else {
                playerAvaIV_.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(selectedPlayer_.getField(OnlineUserData.AVATAR), null));
            }
            playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY) +
                    " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
            mDialog.show();
        }
    }


    /**
     * Builds a fresh OnlineUserData from the user's own profile, holding only avatar, display name
     * and UID. No power check is made here. The chat, friend and blacklist buttons will hit their
     * self checks, because the UIDs match.
     */
    public void showMyMenu( ) {
        MyProfileData me = manager.getMyProfile();
        selectedPlayer_ = new OnlineUserData();
        selectedPlayer_.setField(OnlineUserData.AVATAR, me.getField(MyProfileData.AVATAR));
        selectedPlayer_.setField(OnlineUserData.DISPLAY, me.getField(MyProfileData.DISPLAY));
        selectedPlayer_.setField(OnlineUserData.UID, me.getField(MyProfileData.UID));
        if(selectedPlayer_ != null) {
            if (BaseConfig.WEB_AVATAR_ENABLED) {
                playerAvaWV_.loadUrl("javascript:setAvatar(" +
                        jsString(D.getAvatarURL(selectedPlayer_.getField(OnlineUserData.AVATAR))) + ")");
            } else {
                playerAvaIV_.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(selectedPlayer_.getField(OnlineUserData.AVATAR), null));
            }
            playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY) +
                    " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
            mDialog.show();
        }
    }

    /**
     * Opens the menu for any player given by UID, display name and avatar, with no power check.
     * The record holds only those three fields, which are all the button handlers read.
     */
    public void show(String uid, String disp, String image) {
            selectedPlayer_ = new OnlineUserData();
            selectedPlayer_.setField(OnlineUserData.AVATAR, image);
            selectedPlayer_.setField(OnlineUserData.DISPLAY, disp);
            selectedPlayer_.setField(OnlineUserData.UID, uid);
            if(selectedPlayer_ != null) {
                if (BaseConfig.WEB_AVATAR_ENABLED) {
                    playerAvaWV_.loadUrl("javascript:setAvatar(" +
                            jsString(D.getAvatarURL(selectedPlayer_.getField(OnlineUserData.AVATAR))) + ")");
                } else {
                    playerAvaIV_.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(selectedPlayer_.getField(OnlineUserData.AVATAR), null));
                }
                playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY) +
                        " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
                mDialog.show();
            }

    }

    private static String jsString(String value) {
        // String.valueOf turns a null argument into the text "null", so a null URL yields the
        // literal "null" instead of an exception.
        String s = String.valueOf(value);
        // The capacity covers only the unescaped case, the length plus two quotes. Each escape
        // adds five more characters, and the builder grows as needed.
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }

}
