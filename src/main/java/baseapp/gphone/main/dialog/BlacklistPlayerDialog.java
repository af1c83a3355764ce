/*
 * Shows one blacklisted player in a full-screen dialog with their avatar, display name and UID,
 * and offers buttons to remove them from the blacklist, open their profile, cancel, or run
 * moderation actions through a yes/no confirmation. A list item's click listener stores the tapped
 * player in a shared field, fills the views and shows the dialog. Every action button and every
 * confirmation "yes" handler reads that field when tapped. updateBlackListDialog shows or hides
 * the moderation buttons by the current user's power tier. init builds the single instance and
 * stores it in SingletonMap, where getInstance looks it up; an ActivityOnDestroy handler dismisses
 * the dialog.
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
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.view.WebViewExt;

/**
 * Singleton dialog controller; the constructor is private, so instances come only from init, and
 * all views and listeners are wired once in the constructor and reused for every player shown.
 */
public class BlacklistPlayerDialog implements IBaseDialog 
{
	/**
	 * Click listener meant for blacklist rows: the row's tag carries the OnlineUserData to show,
	 * and a view with no tag acts as a refresh trigger instead of opening the dialog.
	 */
	public View.OnClickListener blackListOnItemClickListener_ = new View.OnClickListener(){
        public void onClick(View v) {
            Object tag = v.getTag();
            // A null tag does not open the dialog; it only asks the manager to reload the
            // blacklist.
            if(tag == null)
                manager.updateBlackList();
            else{
                // The tapped player is kept in the shared field because every button handler below
                // reads it again later, at click time.
                selectedBlackListPlayer_ = (OnlineUserData)tag;
                if(selectedBlackListPlayer_ != null) {
                    // Only one avatar view is used, matching the branch taken in the constructor,
                    // which hides the other view.
                    if(BaseConfig.WEB_AVATAR_ENABLED)
                        blackListPlayerAvaWV_.loadUrl("javascript:setAvatar(\""+jsStringContent(D.getAvatarURL(selectedBlackListPlayer_.getField(OnlineUserData.AVATAR)))+"\")");
                    else
                        blackListPlayerAvaIV_.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(selectedBlackListPlayer_.getField(OnlineUserData.AVATAR), null));
                    // Shown text is the display name followed by the UID label and value in
                    // parentheses, e.g. a display of "Player1" and UID "42" give "Player1 (<uid
                    // label>: 42)".
                    blackListPlayerDispTV_.setText(selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY)+" ("+baseApp.getString(R.string.uid)+": "+selectedBlackListPlayer_.getField(OnlineUserData.UID)+")");
                    // The moderation buttons' visibility is not refreshed here; it keeps whatever
                    // state the last updateBlackListDialog call left.
                    mDialog.show();
                }
            }
        }
    };
    
    /**
     * Player the open dialog acts on; set by the row listener and cleared by Cancel. The action
     * and confirmation handlers read it without a null check.
     */
    public OnlineUserData selectedBlackListPlayer_;

    private static String jsStringContent(String value) {
        // String.valueOf turns a null argument into the four-letter text "null", so a missing
        // avatar URL still yields a string.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Whitelist check; anything outside it, including quotes, backslashes and spaces, goes
            // to the escape branch.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '/' || c == ':' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                // A char is at most 0xFFFF, so the hex text has one to four digits; e.g. a space
                // (0x20) gives "20".
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++)
                    sb.append('0');
                sb.append(hex);
            }
        }
        return sb.toString();
    }
	   
	/**
	 * Looks up the instance that init stored in SingletonMap under this class.
	 */
	public static BlacklistPlayerDialog getInstance() {
        return (BlacklistPlayerDialog)SingletonMap.getInstance().get(BlacklistPlayerDialog.class);
    }
	
	/**
	 * Creates the dialog, which inflates its layout and registers its destroy handler, and stores
	 * the instance in SingletonMap under its class for getInstance.
	 */
	public static void init() {
        BlacklistPlayerDialog instance = new BlacklistPlayerDialog();
        SingletonMap.getInstance().set(instance);
    }

    /**
     * Closes the dialog when the activity is destroyed; the null check covers a destroy event that
     * arrives before mDialog is assigned.
     */
    public void onDestroy() {
        if(mDialog!=null) 
            mDialog.dismiss();
    }

	/**
	 * Application and manager singletons captured once in the constructor and used by every
	 * listener.
	 */
	public BaseApp baseApp; 
	public Manager manager;
	/**
	 * Registers the destroy handler, then builds the dialog, finds every view, and attaches one
	 * click listener per button.
	 */
	private BlacklistPlayerDialog() {	              
		// The handler is registered before mDialog exists, which is why onDestroy checks mDialog
		// for null.
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
            public void onEvent(Object sender, Object notification) {
                BlacklistPlayerDialog.this.onDestroy();
            }});

		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		// The application object is the dialog's context; the theme makes it translucent,
		// full-screen and without a title bar.
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
        mDialog.setContentView(R.layout.black_list_player_dialog);
        mDialog.findViewById(R.id.black_list_player_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
        blackListPlayerAvaWV_ = (WebViewExt)mDialog.findViewById(R.id.black_list_player_avatar);
        blackListPlayerAvaIV_ = (ImageView)mDialog.findViewById(R.id.black_list_player_avatar_iv);
        // Exactly one of the two avatar views is used: the web view loads the avatar page when web
        // avatars are on, otherwise the image view is used. INVISIBLE keeps the hidden view's
        // layout space.
        if(BaseConfig.WEB_AVATAR_ENABLED) {
            blackListPlayerAvaWV_.loadJSandURL(null, "file:///android_asset/AvatarView.html");
            blackListPlayerAvaIV_.setVisibility(View.INVISIBLE);
        } else
        	blackListPlayerAvaWV_.setVisibility(View.INVISIBLE);
        
        blackListPlayerDispTV_ = (TextView)mDialog.findViewById(R.id.black_list_player_dispname);
        
        blackListPlayerRemoveBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_unignore);
        blackListPlayerRemoveBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	// Sends the removal request for the selected UID first, then shows a progress
            	// dialog, and then closes this dialog.
            	manager.removeBlackList(selectedBlackListPlayer_.getField(OnlineUserData.UID));
                BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.remove_blacklist_user), baseApp.getString(R.string.removing_blacklist_user));
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerProfileBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_profile);
        blackListPlayerProfileBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Here the progress dialog is shown before the profile request is sent, and this
                // dialog closes last.
                BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.load_profile), baseApp.getString(R.string.loading_profile));
                manager.getUserProfile(selectedBlackListPlayer_.getField(OnlineUserData.UID));
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerCancelBtn_ = (Button)mDialog.findViewById(R.id.black_list_cancel);
        blackListPlayerCancelBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Cancel clears the selection before closing, so no handler keeps acting on the
                // last player after Cancel.
                selectedBlackListPlayer_ = null;
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerFlagAvaBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_flag_avatar);
        blackListPlayerFlagAvaBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Each moderation button follows the same pattern: build a confirmation dialog
                // titled with the action and naming the player, attach a "yes" handler that runs
                // the manager call, attach a "no" button with no listener, show it, and close this
                // dialog.
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.flag_avatar), selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                    		new View.OnClickListener(){
								public void onClick(View v) {
		                			// The UID is read from the shared field when "yes" is tapped,
		                			// not when the confirmation was built.
		                			manager.flagAvatar(selectedBlackListPlayer_.getField(OnlineUserData.UID));
		                    		dlg.dismiss();
		                		}
                    });
                // The "no" button gets a null listener here.
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                // This dialog closes as soon as the confirmation opens, so the confirmation is the
                // only dialog left on screen.
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerUnflagAvaBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_unflag_avatar);
        blackListPlayerUnflagAvaBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.unflag_avatar), selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                    		new View.OnClickListener(){
								public void onClick(View v) {
		                			manager.unflagAvatar(selectedBlackListPlayer_.getField(OnlineUserData.UID));
		                    		dlg.dismiss();
		                		}
                    });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerPopBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_pop);
        blackListPlayerPopBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Unlike the flag dialogs, the message here is a question built from the reward
                // text and the player's display name.
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.reward_pop), baseApp.getString(R.string.reward_pop_to)+" "+selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY)+"?", baseApp);
          		
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                    		new View.OnClickListener(){
								public void onClick(View v) {
		                			// The reward reason is the "reward from" text followed by the
		                			// current user's own display name from their profile.
		                			String reason = baseApp.getString(R.string.reward_from) +" "+ manager.getMyProfile().getField(MyProfileData.DISPLAY);
		                        	// Rewards a fixed amount of 50 pop to the selected UID; the
		                        	// coin button below sends 100.
		                        	manager.rewardPop(selectedBlackListPlayer_.getField(OnlineUserData.UID), 50, reason);
		                    		dlg.dismiss();
		                		}
                    });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerCoinBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_coin);
        blackListPlayerCoinBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.reward_coin), baseApp.getString(R.string.reward_coin_to)+" "+selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY)+" ?", baseApp);
            	StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                    		new View.OnClickListener(){
								public void onClick(View v) {
		                			String reason = baseApp.getString(R.string.reward_from) +" "+ manager.getMyProfile().getField(MyProfileData.DISPLAY);
		                        	// Fixed coin reward of 100, with the same reason format as the
		                        	// pop reward.
		                        	manager.rewardCoin(selectedBlackListPlayer_.getField(OnlineUserData.UID), 100, reason);
		                            dlg.dismiss();
		                		}
                    });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerMute24HrBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_mute_24);
        blackListPlayerMute24HrBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.mute_24hr), selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                    		new View.OnClickListener(){
								public void onClick(View v) {
		                			// The manager gets a two-element array: the target UID and a
		                			// duration string. The 24-hour buttons send 1440 (24 × 60),
		                			// and the 30- and 60-minute buttons send 30 and 60, so
		                			// durations go as minute counts.
		                			manager.mute(new String[] {selectedBlackListPlayer_.getField(OnlineUserData.UID), "1440"});
		                    		dlg.dismiss();
		                		}
                    });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerMutePermBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_mute_perm);
        blackListPlayerMutePermBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.mute_perm), selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                    		new View.OnClickListener(){
								public void onClick(View v) {
		                			// Permanent mutes send the word "permanent" in place of a
		                			// number in the duration slot.
		                			manager.mute(new String[] {selectedBlackListPlayer_.getField(OnlineUserData.UID), "permanent"});
		                    		dlg.dismiss();
		                		}
                    });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerMute30MinBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_mute);
        blackListPlayerMute30MinBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.mute_30min), selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                    		new View.OnClickListener(){
								public void onClick(View v) {
		                			// 30-minute mute sends "30" as the duration.
		                			manager.mute(new String[] {selectedBlackListPlayer_.getField(OnlineUserData.UID), "30"});
		                    		dlg.dismiss();
		                		}
                    });
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerSuspend60MinBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_suspend);
        blackListPlayerSuspend60MinBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.ban_60min), selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
            	
            	StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                		new View.OnClickListener(){
							public void onClick(View v) {
								// Suspensions use the same UID-plus-duration array as mutes, here
								// with "60".
								manager.suspend(new String[] {selectedBlackListPlayer_.getField(OnlineUserData.UID), "60"});
								dlg.dismiss();
							}
                });
                
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerSuspend24HrBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_suspend_24);
        blackListPlayerSuspend24HrBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.ban_24hr), selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
            	
            	StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                		new View.OnClickListener(){
							public void onClick(View v) {
								// 24-hour suspension sends "1440", the same value as the 24-hour
								// mute.
								manager.suspend(new String[] {selectedBlackListPlayer_.getField(OnlineUserData.UID), "1440"});
								dlg.dismiss();
							}
                });
                
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }            
        });
        
        blackListPlayerSuspendPermBtn_ = (Button)mDialog.findViewById(R.id.black_list_player_suspend_perm);
        blackListPlayerSuspendPermBtn_.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.ban_perm), selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), baseApp);
                
            	StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.yes)), 
                		new View.OnClickListener(){
							public void onClick(View v) {
								// Permanent suspension sends "permanent", the same as the
								// permanent mute.
								manager.suspend(new String[] {selectedBlackListPlayer_.getField(OnlineUserData.UID), "permanent"});
								dlg.dismiss();
							}
                });
                
                StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance().getSysImageString("{close}"+baseApp.getString(R.string.no)), null);
                dlg.show();
                mDialog.dismiss();
            }            
        });
    }
	
	/**
	 * Dialog and view references, all found once in the constructor from the inflated layout.
	 */
	public Dialog mDialog;
	public WebViewExt blackListPlayerAvaWV_;
	public ImageView blackListPlayerAvaIV_;
	public TextView blackListPlayerDispTV_;
	public Button blackListPlayerRemoveBtn_;
	public Button blackListPlayerProfileBtn_;
	public Button blackListPlayerCancelBtn_;
	public Button blackListPlayerFlagAvaBtn_;
	public Button blackListPlayerUnflagAvaBtn_;
    public Button blackListPlayerPopBtn_;
    public Button blackListPlayerCoinBtn_;
    public Button blackListPlayerMute24HrBtn_;
    public Button blackListPlayerMutePermBtn_;
    public Button blackListPlayerMute30MinBtn_;
    public Button blackListPlayerSuspend60MinBtn_;
    public Button blackListPlayerSuspend24HrBtn_;
    public Button blackListPlayerSuspendPermBtn_;
	
    /**
     * Sets which moderation buttons are visible from the current user's power value. Tiers are
     * tested from highest to lowest and the first match wins. Remove, Profile and Cancel are never
     * changed here.
     */
    public void updateBlackListDialog(){
    	// POWER is parsed with Integer.parseInt, so a non-numeric value throws
    	// NumberFormatException before any visibility changes. At SUPER_ADMIN or above all ten
    	// moderation buttons are shown.
    	if(UserPower.equalsOrLargerThanRole(Integer.parseInt(manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.SUPER_ADMIN)){
            blackListPlayerPopBtn_.setVisibility(View.VISIBLE);
            blackListPlayerCoinBtn_.setVisibility(View.VISIBLE);
            blackListPlayerSuspend60MinBtn_.setVisibility(View.VISIBLE);
            blackListPlayerSuspend24HrBtn_.setVisibility(View.VISIBLE);
            blackListPlayerSuspendPermBtn_.setVisibility(View.VISIBLE);
            blackListPlayerMute30MinBtn_.setVisibility(View.VISIBLE);
            blackListPlayerMute24HrBtn_.setVisibility(View.VISIBLE);
            blackListPlayerMutePermBtn_.setVisibility(View.VISIBLE);
            blackListPlayerFlagAvaBtn_.setVisibility(View.VISIBLE);
            blackListPlayerUnflagAvaBtn_.setVisibility(View.VISIBLE);
        }else if (UserPower.equalsOrLargerThanRole(Integer.parseInt(manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.ADMIN)){
            blackListPlayerPopBtn_.setVisibility(View.VISIBLE);
            blackListPlayerCoinBtn_.setVisibility(View.VISIBLE);
            blackListPlayerSuspend60MinBtn_.setVisibility(View.VISIBLE);
            blackListPlayerSuspend24HrBtn_.setVisibility(View.VISIBLE);
            // GONE, unlike INVISIBLE, also removes the button's space from the layout.
            blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
            blackListPlayerMute30MinBtn_.setVisibility(View.VISIBLE);
            blackListPlayerMute24HrBtn_.setVisibility(View.VISIBLE);
            blackListPlayerMutePermBtn_.setVisibility(View.GONE);
            blackListPlayerFlagAvaBtn_.setVisibility(View.VISIBLE);
            blackListPlayerUnflagAvaBtn_.setVisibility(View.VISIBLE);
        }else if(UserPower.equalsOrLargerThanRole(Integer.parseInt(manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.POWER_OFFICER)){
            // POWER_OFFICER loses both rewards and the longer suspensions, but keeps the 60-minute
            // suspend, the 30-minute and 24-hour mutes, and avatar flag and unflag.
            blackListPlayerPopBtn_.setVisibility(View.GONE);
            blackListPlayerCoinBtn_.setVisibility(View.GONE);
            blackListPlayerSuspend60MinBtn_.setVisibility(View.VISIBLE);
            blackListPlayerSuspend24HrBtn_.setVisibility(View.GONE);
            blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
            blackListPlayerMute30MinBtn_.setVisibility(View.VISIBLE);
            blackListPlayerMute24HrBtn_.setVisibility(View.VISIBLE);
            blackListPlayerMutePermBtn_.setVisibility(View.GONE);
            blackListPlayerFlagAvaBtn_.setVisibility(View.VISIBLE);
            blackListPlayerUnflagAvaBtn_.setVisibility(View.VISIBLE);
        }else if(UserPower.equalsOrLargerThanRole(Integer.parseInt(manager.getMyProfileValues().getField(MyProfileValueData.POWER)), UserPower.OFFICER)){
            blackListPlayerPopBtn_.setVisibility(View.GONE);
            blackListPlayerCoinBtn_.setVisibility(View.GONE);
            blackListPlayerSuspend60MinBtn_.setVisibility(View.GONE);
            blackListPlayerSuspend24HrBtn_.setVisibility(View.GONE);
            blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
            blackListPlayerMute30MinBtn_.setVisibility(View.VISIBLE);
            blackListPlayerMute24HrBtn_.setVisibility(View.GONE);
            blackListPlayerMutePermBtn_.setVisibility(View.GONE);
            blackListPlayerFlagAvaBtn_.setVisibility(View.VISIBLE);
            blackListPlayerUnflagAvaBtn_.setVisibility(View.VISIBLE);
        }
        else{
        	blackListPlayerPopBtn_.setVisibility(View.GONE);
            blackListPlayerCoinBtn_.setVisibility(View.GONE);
            blackListPlayerSuspend60MinBtn_.setVisibility(View.GONE);
            blackListPlayerSuspend24HrBtn_.setVisibility(View.GONE);
            blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
            blackListPlayerMute30MinBtn_.setVisibility(View.GONE);
            blackListPlayerMute24HrBtn_.setVisibility(View.GONE);
            blackListPlayerMutePermBtn_.setVisibility(View.GONE);
            blackListPlayerFlagAvaBtn_.setVisibility(View.GONE);
            blackListPlayerUnflagAvaBtn_.setVisibility(View.GONE);
        }
    }
    

}
