/*
 * Displays a user's profile in a full-screen dialog: a header with avatar, name, power,
 * popularity, coins, and login and creation times, plus a scrollable list of game-stat rows. As
 * with the other dialogs, init stores the single instance in SingletonMap for getInstance, and the
 * activity-destroy event dismisses it. Callers fill it with populate and addGameStats, then call
 * showUserProfileDialog; the OK button clears the stat rows and closes it.
 * BaseConfig.WEB_AVATAR_ENABLED decides, once, whether the avatar is drawn by a WebView running a
 * local page or by an ImageView.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.GameStatsAdapter;
import baseapp.gphone.main.data.GameStatsData;
import baseapp.gphone.main.data.UserFullProfileData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.view.WebViewExt;

public class UserProfileDialog implements IBaseDialog
{
	public static UserProfileDialog getInstance() {
		return (UserProfileDialog)SingletonMap.getInstance().get(UserProfileDialog.class);
	}

	@Override public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	public static void init() {
		UserProfileDialog inst = new UserProfileDialog();
		SingletonMap.getInstance().set(inst);
	}
	private UserProfileDialog() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override public void onEvent(Object sender, Object eventInfo) {
				onDestroy();
			}
		});
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.user_profile_dialog);
		mDialog.findViewById(R.id.profile_dialog_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
		
		profileDlgAvatarWV_ = (WebViewExt)mDialog.findViewById(R.id.profile_dialog_top_avatar);
		profileDlgAvatarIV_ = (ImageView)mDialog.findViewById(R.id.profile_dialog_top_avatar_iv);
		// Only one avatar view is used. The other is made INVISIBLE rather than GONE, so both keep
		// their layout space. The WebView page is loaded once here, and populate later calls its
		// setAvatar script function.
		if (BaseConfig.WEB_AVATAR_ENABLED) {
			profileDlgAvatarWV_.loadJSandURL(null, "file:///android_asset/AvatarView.html");
			profileDlgAvatarIV_.setVisibility(View.INVISIBLE);
		} else {
			profileDlgAvatarWV_.setVisibility(View.INVISIBLE);
		}
		profileDlgNameTV_ = (TextView)mDialog.findViewById(R.id.profile_dialog_top_name);
		profileDlgPowerTV_ = (TextView)mDialog.findViewById(R.id.profile_dialog_top_power);
		profileDlgPopTV_ = (TextView)mDialog.findViewById(R.id.profile_dialog_top_pop);
		profileDlgCoinTV_ = (TextView)mDialog.findViewById(R.id.profile_dialog_top_coin);
		profileDlgLastLoginTV_ = (TextView)mDialog.findViewById(R.id.profile_dialog_top_last_login);
		profileDlgCreateTimeTV_ = (TextView)mDialog.findViewById(R.id.profile_dialog_top_create_time);
		profileContentLayout = (LinearLayout)mDialog.findViewById(R.id.user_profile_content_layout);
		profileContentScrollView = (ScrollView)mDialog.findViewById(R.id.user_profile_content_scrollview);
		// One adapter is reused for every profile; addGameStats refills it and copies its views
		// into the plain layout.
		gameStatsAdapter = new GameStatsAdapter(baseApp);
		
		profileDlgOKBtn_ = (Button)mDialog.findViewById(R.id.profile_ok_button);
		profileDlgOKBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the rows on close keeps a later profile from briefly showing the
				// previous user's stats.
				profileContentLayout.removeAllViews();
				mDialog.dismiss();
			}
		});
	}
	
	public void showUserProfileDialog() {
		// Resets the scroll position so each opening starts at the top of the stats list.
		profileContentScrollView.scrollTo(0, 0);
		mDialog.show();
	}
	public void addGameStats(GameStatsData gameStatsData) {
		gameStatsAdapter.update(gameStatsData);
		profileContentLayout.removeAllViews();
		// Rows go straight into a LinearLayout inside a ScrollView, so every row is built up
		// front. Passing null as convertView offers the adapter no view to reuse.
		for (int i = 0; i < gameStatsAdapter.getCount(); i ++) {
			profileContentLayout.addView(gameStatsAdapter.getView(i, null, null));
		}
	}
	public void populate(UserFullProfileData userFullProfileData) {
		if (BaseConfig.WEB_AVATAR_ENABLED) {
			// The avatar URL is escaped before it is placed between double quotes in the
			// javascript: URL, so quotes or other characters in it cannot end the string early.
			profileDlgAvatarWV_.loadUrl("javascript:setAvatar(\""+
					jsStringContent(D.getAvatarURL(userFullProfileData.getField(UserFullProfileData.AVATAR)))+"\")");
		} else {
			profileDlgAvatarIV_.setImageBitmap(AvatarDepot.getInstance().
					getAvatarAsync(userFullProfileData.getField(UserFullProfileData.AVATAR), null));
		}
		profileDlgNameTV_.setText(userFullProfileData.getField(UserFullProfileData.DISPLAY));
		profileDlgPowerTV_.setText(" | "+UserPower.powerName(userFullProfileData.getField(UserFullProfileData.POWER)));
		// Html.fromHtml renders the progress part, for example " (Next: 40/100)", in a smaller
		// font after the level.
		profileDlgPopTV_.setText(Html.fromHtml(baseApp.getString(R.string.pop_level)+": "+
				userFullProfileData.getField(UserFullProfileData.POP_LEVEL)+
				"<small> (" + baseApp.getString(R.string.next_level) + ": "+
				userFullProfileData.getField(UserFullProfileData.POP_TO_NEXT)+"/"+
				userFullProfileData.getField(UserFullProfileData.POP_TOTAL_NEXT) +")</small>"));
		profileDlgCoinTV_.setText(baseApp.getString(R.string.coin)+": "+userFullProfileData.getField(UserFullProfileData.CASH));
		profileDlgLastLoginTV_.setText(baseApp.getString(R.string.last_login)+": "+
				userFullProfileData.getField(UserFullProfileData.LAST_LOGIN));
		profileDlgCreateTimeTV_.setText(baseApp.getString(R.string.account_created)+": "+
				userFullProfileData.getField(UserFullProfileData.CREATE_TIME));
	}
	
	private static String jsStringContent(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c) && c < 128) {
				sb.append(c);
			} else if (c == '/' || c == ':' || c == '.' || c == '-' || c == '_' || c == '?' || c == '=' || c == '&') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	public BaseApp baseApp;
	public Manager manager;
	
	public WebViewExt profileDlgAvatarWV_;
	public ImageView profileDlgAvatarIV_;
	public TextView profileDlgNameTV_;
	public TextView profileDlgPowerTV_;
	public TextView profileDlgPopTV_;
	public TextView profileDlgCoinTV_;
	public TextView profileDlgLastLoginTV_;
	public TextView profileDlgCreateTimeTV_;
	public Button profileDlgOKBtn_;
	private final LinearLayout profileContentLayout;
	private final ScrollView profileContentScrollView;
	private final GameStatsAdapter gameStatsAdapter;
	public Dialog mDialog;
}
