/*
 * Builds and runs the login screen. It inflates a layout chosen by orientation and the web-avatar
 * setting into the base frame, wires the sign-in, offline, blog, news and contact buttons, and
 * shows the avatar and name of the stored account. The constructor inflates once, then re-inflates
 * on every configuration change and carries the old view's visibility over. show runs
 * viewWillShow, which loads the first stored account into the manager and calls updateView. The
 * sign-in button then opens a progress dialog and passes the credentials to manager.login.
 */
package baseapp.gphone.main.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import baseapp.gphone.main.dialog.SignupOptionDialog;
import baseapp.gphone.main.dialog.StyledAlertDialog;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.IAvatarDownloadListener;
import baseapp.gphone.main.util.VibrateService;

public class LoginView implements IBaseView
{	
	private Manager manager;
	private BaseApp baseApp;
	private View view;
	
	private View loginButtonView_;
	/**
	 * Only one of the two avatar fields is assigned, depending on BaseConfig.WEB_AVATAR_ENABLED,
	 * and updateView uses the matching one.
	 */
	private ImageView loginUserAvaIV_;
	private WebViewExt loginUserAvaWV_;
	private TextView loginUserNameTV_;
	
	private Button loginPlayOfflineBtn;
	private Button loginBlogBtn_;
	private Button loginNewsBtn_;
	private Button loginContactBtn_;
	
	/**
	 * Kept across re-inflation, so init can reveal the offline button on a new layout after
	 * enablePlayOffline has been called.
	 */
	private boolean allowPlayOffline = false; 
	
	public static LoginView getInstance()
	{
		return (LoginView)SingletonMap.getInstance().get(LoginView.class);
	}
	
	public static void init()
	{
		LoginView instance = new LoginView();
		SingletonMap.getInstance().set(instance);
	}
	
	public LoginView()
	{		
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		// view is still null here, so the first view starts VISIBLE and nothing is detached.
		init(baseApp.getResources().getConfiguration().orientation);
		
		HandlerEventRegistry.addHandler(EventDict.ActivityOnConfigurationChanged, new EventHandler()
		{
			@Override
			public void onEvent(Object who, Object data)
			{
				int orientation = ((Configuration)data).orientation;
				
				// Any other orientation value leaves the current view and its wiring unchanged.
				if(orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					init(Configuration.ORIENTATION_PORTRAIT);
				}
				else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					init(Configuration.ORIENTATION_LANDSCAPE);
				}
				
				// Resetting the stage first lets the ViewShouldShow request for STAGE_LOGIN
				// rebuild the freshly inflated login view instead of being treated as already
				// shown.
				if (manager.viewStage == ViewStage.STAGE_LOGIN)
				{
					manager.viewStage = ViewStage.STAGE_NULL;
					HandlerEventInvoker.execute(EventDict.ViewShouldShow, null, ViewStage.STAGE_LOGIN);
				}
			}
		});
	}
	
	/**
	 * Detaches any previous view, inflates one of four layouts, then rebinds every widget field
	 * and listener to the new views. Because every listener is recreated, nothing from the old
	 * layout stays attached.
	 */
	public void init(int orientation)
	{
		int visibility = View.VISIBLE;
		// Casting the parent to FrameLayout works because addSubView put the view into BaseView's
		// frame.
		if(view != null)
		{
			visibility = view.getVisibility();
			FrameLayout layoutParent = (FrameLayout)view.getParent();
			layoutParent.removeView(view);
		}
		
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(BaseConfig.WEB_AVATAR_ENABLED)
				view = baseApp.getLayoutInflater().inflate(R.layout.view_login_portrait_web, null);
			else
				view = baseApp.getLayoutInflater().inflate(R.layout.view_login_portrait, null);
		}
		else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(BaseConfig.WEB_AVATAR_ENABLED)
				view = baseApp.getLayoutInflater().inflate(R.layout.view_login_landscape_web, null);
			else
				view = baseApp.getLayoutInflater().inflate(R.layout.view_login_landscape, null);
		}
		
		// The new view is attached, shown or hidden like the old one, before its children are wired.
		BaseView.getInstance().addSubView(view);
		view.setVisibility(visibility);
		
		loginButtonView_ = view.findViewById(R.id.login_button_view);
		
		if(BaseConfig.WEB_AVATAR_ENABLED)
		{
			loginUserAvaWV_ = (WebViewExt)view.findViewById(R.id.login_user_ava);
			// The web avatar loads a bundled asset page with a bridge object; updateView later
			// calls setAvatar or resetAvatar in that page.
			loginUserAvaWV_.loadJSandURL(new JSEventHandlerLoginView(), "file:///android_asset/AvatarView.html");
		}
		else
		{
			loginUserAvaIV_ = (ImageView)view.findViewById(R.id.login_user_ava);
		}
		
		loginUserNameTV_ = (TextView)view.findViewById(R.id.login_user_name);
			
		loginButtonView_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// While the server is not known to be reachable, a click only requests server info
				// again and does not sign in.
				if (manager.canConnectToServer == false)
				{					
					manager.getServerInfo();
				}
				else
				{
					// An empty stored login means there is no account on this device, so signup
					// options are offered instead.
					if (manager.login.equals("") == true)
					{
						SignupOptionDialog.getInstance().showSignupOptionDialog();
        			}
        			else
        			{
        				// A login without '@' brings up a warning dialog and a 50 ms vibration,
        				// but sign-in still goes ahead straight afterwards.
        				if (!manager.login.contains("@"))
						{
        					String title = "!WARNING!";
        					String content = "Your login name is not a valid email address. " +
        							"If you forget your account info, you may not recover it using Account Recovery. " +
        							"Please go to Profile -> Profile Info -> Change Email to set a valid email address. " +
        							"You can use the email to login next time.";
        					
        					Dialog dlg = StyledAlertDialog.create(title, content, baseApp);
							StyledAlertDialog.okButton(dlg, EmoDepot.getInstance().getSysImageString("{check}" + baseApp.getString(R.string.ok)), null);
        					dlg.show();
        					
        					VibrateService.vibrateFor(50);
						}
        				
        				BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.sign_in), baseApp.getString(R.string.signing_in));
        				
        				// The credentials go in a fixed order: the login, the password run through
        				// D.oneTimeEncrypt, the game id string, D.getDeviceId(), the platform name
        				// and the app language code.
        				manager.login(
        					new String[]
							{
								manager.login,
								D.oneTimeEncrypt(manager.password),
								StringDict.getString(R.string.game_id),
								D.getDeviceId(),
								"android",
								baseApp.getLanguageCode()
							});
        			}
				}
			}
		});
		
		loginPlayOfflineBtn = (Button)view.findViewById(R.id.login_playoffline_btn);
		loginPlayOfflineBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HandlerEventInvoker.post(EventDict.GameOfflineModelShouldStart);
			}
		});
		
		// This only turns the button on; otherwise its visibility is whatever the inflated layout
		// gives it.
		if(allowPlayOffline)
		{
			loginPlayOfflineBtn.setVisibility(View.VISIBLE);
		}
		
		loginBlogBtn_ = (Button)view.findViewById(R.id.login_blog_btn);
		loginBlogBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The blog and news buttons open their pages in whichever app handles ACTION_VIEW.
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-home.example"));
				baseApp.startActivity(viewIntent);
			}
		});
		
		loginNewsBtn_ = (Button)view.findViewById(R.id.login_news_btn);
		loginNewsBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://game-news.example/"));
				baseApp.startActivity(viewIntent);
			}
		});
		
		loginContactBtn_ = (Button)view.findViewById(R.id.login_contact_btn);
		loginContactBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Builds a support email whose text ends with the app name and D.getDeviceId(),
				// and lets the user pick a mail app through a chooser.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	        emailIntent.setType("plain/text");
    	        
    	        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@game-home.example"});
    	        
    	        emailIntent.putExtra(Intent.EXTRA_TEXT,
    	        			baseApp.getString(R.string.tech_support_email_content) +
    	        			"Sent from " + baseApp.getString(R.string.app_name) + "\n" + 
    	        			"(IMEI: " + D.getDeviceId() + ")");
    	        
    	        baseApp.startActivity(Intent.createChooser(emailIntent, baseApp.getString(R.string.tech_support_email_title)));

			}
		});

	}
	
	/**
	 * JavaScript bridge calls arrive on a thread other than the UI thread, so onClick forwards its
	 * work as a Runnable posted to BaseHandler.
	 */
	final class JSEventHandlerLoginView
	{
		@android.webkit.JavascriptInterface
		public void onClick(String key)
		{
			BaseHandler.getInstance().post(new Runnable()
			{
				@Override
				public void run()
				{
					
				}
			});
		}
	}
	
	@Override
	public void viewWillShow()
	{
		// Clearing the flag first makes the check below always pass, so server info is requested
		// again on every show.
		manager.canConnectToServer = false;
		
		if (manager.canConnectToServer == false)
		{					
			manager.getServerInfo();
		}
		
		manager.dbOpen();
		
		Cursor cursor = manager.dbGetAll();
		
		// Only the first row is used; columns 1 to 4 hold the login, password, avatar id and
		// display name. The avatar and name are also copied into the profile that updateView
		// reads. With no row, every field is blanked, which updateView and the sign-in button
		// treat as no account.
		if (cursor.moveToFirst())
		{
			manager.login = cursor.getString(1);
			manager.password = cursor.getString(2);				
			manager.avatarId = cursor.getString(3);
			manager.dispName = cursor.getString(4);
			
			manager.getMyProfile().setField(MyProfileData.AVATAR, manager.avatarId);
			manager.getMyProfile().setField(MyProfileData.DISPLAY, manager.dispName);
		}
		else
		{
			manager.login = "";
			manager.password = "";
			
			manager.avatarId = "";
			manager.dispName = "";
		}
		
		cursor.close();
		
		manager.dbClose();
		
		updateView();
	}
	
	@Override
	public void viewWillHide()
	{
		
	}
	
	@Override
	public void onDestroy()
	{
		
	}
	
	/**
	 * A non-empty login shows the stored avatar and the profile display name; an empty login shows
	 * the default avatar and the get-started text.
	 */
	@Override
	public void updateView()
	{
		if(BaseConfig.WEB_AVATAR_ENABLED)
		{
			if(manager.login.equals("") == false)
			{
				loginUserAvaWV_.loadUrl("javascript:setAvatar('" + D.getAvatarURL(manager.avatarId) + "')");			
				loginUserNameTV_.setText(manager.getMyProfile().getField(MyProfileData.DISPLAY));			
			}
			else
			{
				loginUserAvaWV_.loadUrl("javascript:resetAvatar()");
				loginUserNameTV_.setText(baseApp.getString(R.string.get_started));
			}	
		}
		else
		{
			if(manager.login.equals("") == false)
			{	
				loginUserAvaIV_.setImageBitmap
				(
					AvatarDepot.getInstance().getAvatarAsync(manager.avatarId, new IAvatarDownloadListener(){public void onAvatarDownloaded(){updateView();}})
				);
				
				loginUserNameTV_.setText(manager.getMyProfile().getField(MyProfileData.DISPLAY));			
			}
			else
			{
				loginUserAvaIV_.setImageBitmap
				(
					AvatarDepot.getInstance().getAvatarAsync("defaultava", new IAvatarDownloadListener(){public void onAvatarDownloaded(){updateView();}})
				);
				
				loginUserNameTV_.setText(baseApp.getString(R.string.get_started));
			}
		}
	}
	
	/**
	 * The flag is set before the button is touched, so later re-inflations keep the button
	 * visible. loginPlayOfflineBtn is set once the constructor has run.
	 */
	public void enablePlayOffline()
	{
		allowPlayOffline = true;
		loginPlayOfflineBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * viewWillShow runs first, so the widgets already hold fresh data when the view becomes
	 * visible.
	 */
	@Override
	public void show()
	{
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hide()
	{
		viewWillHide();
		view.setVisibility(View.GONE);
	}
	
	/**
	 * Sets the label directly; the next updateView call overwrites it.
	 */
	public void setLoginUserName(String name)
	{
		loginUserNameTV_.setText(name);
	}
}
