/*
 * Drives the profile screen's top panel. On construction it looks up the avatar, text and button
 * widgets, wires the avatar to open the change-avatar dialog, and wires the four top buttons to
 * events or to other profile stages. BaseConfig.WEB_AVATAR_ENABLED picks one of two avatar paths,
 * a WebView driven by JavaScript calls or a plain ImageView, and hides the other. updateView reads
 * the profile and profile values from Manager and fills the labels, re-running itself when
 * notified that an avatar download has finished. init builds the single instance and getInstance
 * fetches it; show and hide switch the bottom tab's profile button artwork before changing
 * visibility.
 */
package baseapp.gphone.main.view.profile;

import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.MyProfileValueData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.ChangeAvatarDialog;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.view.BottomTabView;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.WebViewExt;

import java.util.Locale;

public class MainProfileView implements IBaseView {
	
	/**
	 * Returns the instance that init stored through SingletonMap; the two stage views below call
	 * this from their viewWillShow and viewWillHide, so init must have run before them.
	 */
	public static MainProfileView getInstance() {
		return (MainProfileView) SingletonMap.getInstance().get(MainProfileView.class);
	}

	public static void init() {
		MainProfileView instance = new MainProfileView();
		SingletonMap.getInstance().set(instance);
	}
	
	// -------------------- variable ----------------------------
	private BaseApp baseApp = BaseApp.getInstance();
	private Manager manager = Manager.getInstance();
	
	/**
	 * Field initializers run before the constructor body, so these findViewById lookups happen
	 * once, inside init, and the ids must be in the current layout at that moment.
	 */
	public  View view = baseApp.findViewById(R.id.profileview);
	
	private WebViewExt 		profileTopAvatarWV_  = (WebViewExt) baseApp.findViewById(R.id.profile_top_avatar);
	private ImageView 		profileTopAvatarIV_  = (ImageView) baseApp.findViewById(R.id.profile_top_avatar_iv);
	private TextView  		profileTopNameTV_;
	private TextView  		profileTopPowerTV_;
	private TextView  		profileTopPopTV_;
	private TextView  		profileTopCoinTV_;
	private TextView  		profileTopLastLoginTV_;
	private TextView  		profileTopCreateTimeTV_;

	private Button 			preferencesTopBtn_;
	private Button 			storeTopBtn_;
	
	public  Button			gameStatsTopBtn_;
	public  Button			profileFunctionTopBtn_;
	
	private MainProfileView() {
		// top
		if(BaseConfig.WEB_AVATAR_ENABLED) {
			// Passes the bridge handler along with the bundled avatar page; updateView later
			// drives that page through setAvatar and resetAvatar calls.
			profileTopAvatarWV_.loadJSandURL(new JSEventHandlerProfileAvatar(), "file:///android_asset/AvatarView.html");
			profileTopAvatarWV_.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeAvatarDialog.getInstance().showChangeAvaDialog();
				}			
			});
			profileTopAvatarIV_.setVisibility(View.INVISIBLE);
		} else {
			profileTopAvatarIV_.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeAvatarDialog.getInstance().showChangeAvaDialog();
				}			
			});
			profileTopAvatarWV_.setVisibility(View.INVISIBLE);
		}
		profileTopNameTV_ = (TextView) baseApp.findViewById(R.id.profile_top_name);
		profileTopPowerTV_ = (TextView) baseApp.findViewById(R.id.profile_top_power);
		profileTopPopTV_ = (TextView) baseApp.findViewById(R.id.profile_top_pop);
		profileTopCoinTV_ = (TextView) baseApp.findViewById(R.id.profile_top_coin);
		profileTopLastLoginTV_ = (TextView) baseApp.findViewById(R.id.profile_top_last_login);
		profileTopCreateTimeTV_ = (TextView) baseApp.findViewById(R.id.profile_top_create_time);
		
		preferencesTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_profile_settings);
		preferencesTopBtn_.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				HandlerEventInvoker.execute(EventDict.PreferenceShouldShow);
			}
		});
		
		storeTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_profile_store);
		storeTopBtn_.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				HandlerEventInvoker.post(EventDict.PocketChangeShopShouldShow);
			}
		});
		
		gameStatsTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_profile_stats);
		gameStatsTopBtn_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stats and function buttons switch stages through BaseApp; the stage views
				// then mark the pressed button in their own viewWillShow.
				baseApp.showView(ViewStage.STAGE_PROFILE_GAME_STATS);
			}
		});
		
		profileFunctionTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_profile_function);
		profileFunctionTopBtn_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseApp.showView(ViewStage.STAGE_PROFILE_FUNCTION);
			}
		});
	}
	
	/**
	 * Bridge object handed to the avatar WebView so the page can report clicks back to Java.
	 */
	final class JSEventHandlerProfileAvatar {
		@android.webkit.JavascriptInterface
		public void onClick(String param) {
    		// JavaScript interface calls arrive on a WebView background thread, so the dialog is
    		// opened from a Runnable posted to BaseHandler rather than inside this call.
    		BaseHandler.getInstance().post(new Runnable() {
    			@Override
    			public void run() {
    				ChangeAvatarDialog.getInstance().showChangeAvaDialog();
    			}				
    		});
		}
	}
	
	@Override
	public void viewWillShow() {
		BottomTabView.getInstance().setProfileBtnBackgroundResource(R.drawable.tab_on_profile_btn);
	}
	
	@Override
	public void viewWillHide() {
		BottomTabView.getInstance().setProfileBtnBackgroundResource(R.drawable.tab_profile_btn);
	}
	
	@Override
	public void onDestroy() {		
		// nothing
	}
	
	@Override
	public void updateView() {			
		// A null profile takes the else branch, which resets the avatar only; the name and date
		// labels keep whatever text they showed before.
		MyProfileData data =  manager.getMyProfile();
		if(data != null) {
			// for top
			if(BaseConfig.WEB_AVATAR_ENABLED) {
				// The avatar address is escaped before it is placed inside the double-quoted
				// JavaScript argument, so a quote or backslash in it stays part of the string.
				profileTopAvatarWV_.loadUrl("javascript:setAvatar(\"" 
					+ escapeJsString(D.getAvatarURL(manager.getMyAvatar())) + "\")");
			} else {
				// The bitmap returned now is shown at once, and the listener re-runs the whole of
				// updateView when the download is reported, so each download triggers one full
				// refresh of every label.
				profileTopAvatarIV_.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(
								manager.getMyAvatar(), new IAvatarDownloadListener(){
							@Override
							public void onAvatarDownloaded() {
								updateView();
							}					
				}));
			}
			profileTopNameTV_.setText(baseApp.getString(R.string.id) + ": " + 
					manager.getMyProfile().getField(MyProfileData.UID));			
			profileTopLastLoginTV_.setText(baseApp.getString(R.string.last_login) + ": " 
											+ data.getField(MyProfileData.LAST_LOGIN));
			profileTopCreateTimeTV_.setText(baseApp.getString(R.string.account_created) + ": " 
											+ data.getField(MyProfileData.CREATE_TIME));			
		}
		else {
			if(BaseConfig.WEB_AVATAR_ENABLED) {
				profileTopAvatarWV_.loadUrl("javascript:resetAvatar()");
			} else {
				profileTopAvatarIV_.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(
						"defaultava", new IAvatarDownloadListener(){
					@Override
					public void onAvatarDownloaded() {
						updateView();
					}					
				}));	
			}
		}
		
		// Profile values are checked separately from the profile, so popularity, coins and power
		// still update when the profile itself is null.
		if(manager.getMyProfileValues()!=null){
			// Example: level 3 with 40 of 100 points shows the level, then "(next level: 40/100)"
			// in smaller text, because Html.fromHtml renders the small tag.
			profileTopPopTV_.setText(Html.fromHtml(
						baseApp.getString(R.string.pop_level) + ": " + manager.getMyProfileValues().getField(MyProfileValueData.POP_LEVEL) 
							+ "<small> (" + baseApp.getString(R.string.next_level) + ": " 
							 + manager.getMyProfileValues().getField(MyProfileValueData.POP_TO_NEXT) + "/"
							 + manager.getMyProfileValues().getField(MyProfileValueData.POP_TOTAL_NEXT) + ")</small>"));	 
			profileTopCoinTV_.setText(baseApp.getString(R.string.coin) + ": " + manager.getMyProfileValues().getField(MyProfileValueData.CASH));
			profileTopPowerTV_.setText(" | " + UserPower.powerName(manager.getMyProfileValues().getField(MyProfileValueData.POWER)));
		}
	}
	
	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "/:._-?=&,+~".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	@Override
	public void show() {
		// viewWillShow runs before the panel turns VISIBLE, so the bottom tab's profile button
		// changes artwork first; hide uses GONE, which also frees the panel's layout space.
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hide() {
		viewWillHide();
		view.setVisibility(View.GONE);
	}
}
