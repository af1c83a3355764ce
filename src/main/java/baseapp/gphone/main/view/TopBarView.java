/*
 * Builds the bar at the top of the main screen from views already in BaseApp's layout. It shows
 * the signed-in user's display name and avatar, and wires the exit, mail, private chat and game
 * room buttons. init creates the one instance and stores it in SingletonMap, and getInstance
 * fetches it from there. The avatar is drawn either by a WebView page driven through javascript:
 * URLs or by a plain ImageView; BaseConfig.WEB_AVATAR_ENABLED picks which, and the constructor
 * hides the other. updateView reads the login, profile and avatar id from Manager, so it must be
 * called again whenever those change.
 */
package baseapp.gphone.main.view;

import android.app.Dialog;
import android.view.View;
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
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.StyledAlertDialog;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.helper.ToastHelper;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.view.chat.MailListView;

/**
 * A GUI component that presents the user name and avatar.<br>
 * <br>
 * It is always positioned at the top of the screen.<br>
 * <br>
 * It provides a button for chat window as well as exiting the program.
 */
public class TopBarView implements IBaseView
{
	
	///////////////////////////////////////////////////////////////////////////////////////
	// Static Methods
	///////////////////////////////////////////////////////////////////////////////////////

	// Singleton Accessor
	public static TopBarView getInstance()
	{
		// Expects init to have run first, since the instance is only created and stored there.
		return (TopBarView)SingletonMap.getInstance().get(TopBarView.class);
	}
	
	// Singleton Constructor
	public static void init()
	{
		TopBarView instance = new TopBarView();
		// The constructor does all the findViewById calls, so this must run after BaseApp's layout
		// holding the bar views is in place.
		SingletonMap.getInstance().set(instance);
	}
	

	///////////////////////////////////////////////////////////////////////////////////////
	// Instance Members
	///////////////////////////////////////////////////////////////////////////////////////
    
	private WebViewExt barAvatarWV_; // Avatar 对应的 WebView
	private ImageView barAvatarIV_; // Avatar 对应的 ImageView
	
	private TextView barDispNameTV_; // 显示用户名

	private Button barExitBtn_; // 退出键
	private Button barMailBtn_; // 邮件键
	private Button barChatBtn_; // 聊天键
	private Button barRoomBtn_; // 游戏键
	
	/**
	 * These let other views restyle the mail, chat and room buttons, for example to mark the
	 * active one. They need the constructor to have found the buttons first.
	 */
	public void setMailBtnBackgroundResource(int rid) { barMailBtn_.setBackgroundResource(rid); }
	public void setChatBtnBackgroundResource(int rid) { barChatBtn_.setBackgroundResource(rid); }
	public void setRoomBtnBackgroundResource(int rid) { barRoomBtn_.setBackgroundResource(rid); }
	
	///////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////////////////	
	
	public TopBarView()
	{
		final BaseApp baseApp = BaseApp.getInstance();
		final Manager manager = Manager.getInstance();	
	
		// Handler for Avatar
        barAvatarWV_ = (WebViewExt)baseApp.findViewById(R.id.bar_avatar);
    	barAvatarIV_ = (ImageView)baseApp.findViewById(R.id.bar_avatar_iv);
    	
    	// Only one avatar widget stays visible. updateView checks the same flag to decide which
    	// widget it feeds, so the two choices always agree.
    	if (BaseConfig.WEB_AVATAR_ENABLED)
    	{
    		// Enable WebView, disable ImageView
	        barAvatarWV_.loadJSandURL(new JSEventHandlerUserBarView(), "file:///android_asset/AvatarView.html");
	        barAvatarIV_.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		// Enable ImageView, disable WebView
    		barAvatarWV_.setVisibility(View.INVISIBLE);
    	}
    	
    	// Handler for user name text
        barDispNameTV_ = (TextView)baseApp.findViewById(R.id.bar_dispname);
        
        // Handler for exit button
    	barExitBtn_ = (Button)baseApp.findViewById(R.id.bar_exit);
    	// Exit needs no login check. Each of the three buttons below shows an offline toast
    	// instead of acting when the user is not authenticated.
    	barExitBtn_.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) { 
    			baseApp.onExit();
    		}}
    	);
    	
    	// Handler for mails button
        barMailBtn_ = (Button)baseApp.findViewById(R.id.bar_mail);
        barMailBtn_.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!manager.isUserAuthenticated())
    				ToastHelper.toastS(StringDict.getString(R.string.in_offline_mode));
    			else
    			{
                    // download mail if necessary
                    if (MailListView.getInstance().mailAdapter_ == null) {
                        // A null adapter in MailListView is taken to mean mails were never
                        // fetched. The progress dialog covers the request started by getMails, and
                        // the mail list view is shown right after the request is started.
                        BaseProgressDialog.showProgressDialog(
                                baseApp.getString(R.string.download_mail),
                                baseApp.getString(R.string.downloading_mail));
                        manager.getMails();
                    }
    				baseApp.showView(ViewStage.STAGE_MAIL_LIST);
    			}
    		}}
    	);

        // Handler for chats button
        barChatBtn_ = (Button)baseApp.findViewById(R.id.bar_chat);
        barChatBtn_.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!manager.isUserAuthenticated())
    				ToastHelper.toastS(StringDict.getString(R.string.in_offline_mode));
    			else
    				baseApp.showView(ViewStage.STAGE_PRIVATE_CHAT_LIST);
    		}}
    	);

        // Handler for game room button
        barRoomBtn_ = (Button)baseApp.findViewById(R.id.bar_room);
        barRoomBtn_.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (!manager.isUserAuthenticated())
    				ToastHelper.toastS(StringDict.getString(R.string.in_offline_mode));
    			else
    			{
	    			// Make sure we are in a game room first...
	    			if (manager.gameRoom == null)
	    			{
	    				// Without a current game room there is nothing to show in the game stage,
	    				// so an error dialog with an OK button appears instead.
	    				Dialog dlg = StyledAlertDialog.create(
	    						baseApp.getString(R.string.error),
	    						baseApp.getString(R.string.game_room_not_in),
	    						baseApp);
	    				StyledAlertDialog.okButton(dlg, EmoDepot.getInstance().getSysImageString("{check}"+baseApp.getString(R.string.ok)), null);
	    				dlg.show();
	    			}
	    			else
	    			{
	    				baseApp.showView(ViewStage.STAGE_GAME);
	    			}
    			}
    		}}
    	);		
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Public Instance Methods
	///////////////////////////////////////////////////////////////////////////////////////
	
	// Updates the user name as well as the avatar
	public void updateView()
	{
		Manager manager = Manager.getInstance();		
		
		// An empty login is treated as signed out. The display name is then left untouched and
		// only the avatar is reset.
		if (!manager.login.equals(""))
		{
			barDispNameTV_.setText(manager.getMyProfile().getField(MyProfileData.DISPLAY));
			
        	if (BaseConfig.WEB_AVATAR_ENABLED)
        	{
        		barAvatarWV_.loadUrl(
        				"javascript:setAvatar(" + 
        				toJsStringLiteral(D.getAvatarURL(manager.avatarId)) + ")");
        	}
        	else
        	{
        		// The listener calls updateView again once the download finishes, which repeats
        		// this lookup to pick up the downloaded bitmap.
        		barAvatarIV_.setImageBitmap(
        				AvatarDepot.getInstance().getAvatarAsync(
        						manager.avatarId, 
        						new IAvatarDownloadListener() {
									@Override
									public void onAvatarDownloaded() {
										updateView();
									}
        						}
        				)
        		);
        	}
		}
		else
    	{
        	if (BaseConfig.WEB_AVATAR_ENABLED)
        	{
        		barAvatarWV_.loadUrl(
        				"javascript:resetAvatar()");
        	}
        	else
        	{
        		// A signed-out user gets the avatar id defaultava, fetched and refreshed the same
        		// way as a real one.
        		barAvatarIV_.setImageBitmap(
        				AvatarDepot.getInstance().getAvatarAsync(
        						"defaultava", 
        						new IAvatarDownloadListener() {
									@Override
									public void onAvatarDownloaded() {
										updateView();
									}
        						}
        				)
        		);
        	}
    	}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// IBaseView Methods
	/////////////////////////////////////////////////////////////////////////////////////// 
	
	public void viewWillShow() {}
	public void viewWillHide() {}

	// Quotes a value as a JavaScript string literal for use in a javascript: URL
	private static String toJsStringLiteral(String value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '/' || c == '.' || c == ':' || c == '_' || c == '-')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		sb.append('"');
		return sb.toString();
	}
	public void onDestroy() {}
	public void show() {}
	public void hide() {}

	
	///////////////////////////////////////////////////////////////////////////////////////
	// Private Inner Classes (Javascript Interface)
	///////////////////////////////////////////////////////////////////////////////////////
	
	// 定义JSEventHandler
	private class JSEventHandlerUserBarView
	{
		/**
		 * This object is registered as the avatar WebView's JavaScript bridge in the constructor.
		 * The annotation is what lets page script call onClick, and the call is posted to
		 * BaseHandler instead of running on the WebView's bridge thread.
		 */
		@android.webkit.JavascriptInterface
		public void onClick(String str)
		{
			BaseHandler.getInstance().post(
				new Runnable() {
				@Override
				public void run()
				{
				}});
		}
	}	
	
}
