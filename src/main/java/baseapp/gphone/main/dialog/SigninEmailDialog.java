/*
 * Shows the email sign-in form and sends a login request built from its two fields. init creates
 * the single instance that getInstance reads from SingletonMap. Next normalizes the email, stores
 * both values on Manager and runs two checks from D; only if both pass does it show a progress
 * dialog and call Manager.login. Back returns to the signup options, and the forgot-password
 * button swaps to ForgetAccountDialog.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.util.D;

public class SigninEmailDialog implements IBaseDialog {
	public BaseApp baseApp;
	public Manager manager;
	public Dialog mDialog;
		
	public Button signinEmailNextBtn_, signinEmailBackBtn_, signinForgetPWBtn_;
	public EditText signinEmailEmailET_, signinEmailPWET_;
	
	public static SigninEmailDialog getInstance() {
		return (SigninEmailDialog) SingletonMap.getInstance().get(SigninEmailDialog.class);
	}
	
	@Override public void onDestroy() {
		if (mDialog!=null) mDialog.dismiss();
	}
	
	public static void init() {
		SigninEmailDialog instance = new SigninEmailDialog();
		SingletonMap.getInstance().set(instance);
	}

	private SigninEmailDialog() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override public void onEvent(Object who, Object data) { onDestroy(); }
		});
		
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.sign_in_email);
		mDialog.findViewById(R.id.signin_email_dialog_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
		signinEmailEmailET_ = (EditText) mDialog.findViewById(R.id.signin_email_login);
		signinEmailPWET_ = (EditText) mDialog.findViewById(R.id.signin_email_pw);
		signinEmailNextBtn_ = (Button) mDialog.findViewById(R.id.signin_email_next);
		signinEmailNextBtn_.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
		        signinEmailEmailET_.setText(signinEmailEmailET_.getText().toString().trim()
		        		.replace(" ", "").toLowerCase());
				// Manager's login and password are set before the checks, so they hold these
				// values even when a check fails and the click ends early.
				manager.login = signinEmailEmailET_.getText().toString();
				manager.password = signinEmailPWET_.getText().toString();
								
				// A false result from either check ends the click with no request; the password
				// check runs before the email check.
				if (!D.checkPW(manager.password, manager.password)) return;
				if (!D.checkEmail(manager.login, false)) return;

				BaseProgressDialog.showProgressDialog(
						baseApp.getString(R.string.sign_in),
						baseApp.getString(R.string.signing_in));
				// The arguments in order are the email, the password passed through
				// D.oneTimeEncrypt, the game id string, D.getDeviceId(), the literal "android",
				// and the app language code.
				manager.login(new String[] { manager.login,
						D.oneTimeEncrypt(manager.password),
						StringDict.getString(R.string.game_id), D.getDeviceId(),
						"android",	baseApp.getLanguageCode() });
		   }
		});
		
		signinEmailBackBtn_ = (Button) mDialog.findViewById(R.id.signin_email_back);
		signinEmailBackBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows the signup options before hiding this dialog; the forgot-password button
				// below hides first and then shows its dialog.
				SignupOptionDialog.getInstance().showSignupOptionDialog();
				hideSigninEmailDialog();
			}
		});
		
		signinForgetPWBtn_ = (Button) mDialog.findViewById(R.id.signin_email_forget_password);
		signinForgetPWBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSigninEmailDialog();
				ForgetAccountDialog.getInstance().showForgetAccountDialog();
			}
		});
	}

	public void showSigninEmailDialog() {
		mDialog.show();
	}
		
	public void hideSigninEmailDialog() {
		mDialog.dismiss();
	}
}
