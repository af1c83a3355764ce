/*
 * Shows a full-screen sign-up choice dialog whose radio group picks one of three follow-up
 * dialogs: create account, email sign-in or account recovery. init builds the single instance and
 * stores it in SingletonMap, where getInstance looks it up by class, so init has to run before any
 * caller asks for the dialog. The constructor inflates the layout, wires the Next and Cancel
 * buttons, and registers for the activity-destroy event so the dialog is dismissed along with the
 * activity.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;

public class SignupOptionDialog implements IBaseDialog
{
	public static SignupOptionDialog getInstance() {
		return (SignupOptionDialog)SingletonMap.getInstance().get(SignupOptionDialog.class);
	}

	@Override public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	public static void init() {
		SignupOptionDialog inst = new SignupOptionDialog();
		SingletonMap.getInstance().set(inst);
	}
	private SignupOptionDialog() {
		// Dismissing on activity destroy keeps the dialog window from outliving the activity it is
		// shown over.
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override public void onEvent(Object sender, Object eventInfo) {
				onDestroy();
			}
		});
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		// init dialog contents
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.sign_up_options_dialog);
		mDialog.findViewById(R.id.signupoptionsdialog_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
		
    	// next
		signupOptionNextBtn_ = (Button)mDialog.findViewById(R.id.signup_next);
		signupOptionNextBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// signupOptionRG_ is assigned only after this listener is set, but it is read here
				// at click time, when the constructor has already finished. If no radio button is
				// checked, none of the branches match and the dialog still closes.
				int id = signupOptionRG_.getCheckedRadioButtonId();
				if (id == R.id.signup_rg_1) {
					CreateAccountDialog.getInstance().showCreateAccountDialog();
				} else if (id == R.id.signup_rg_2) {
					SigninEmailDialog.getInstance().showSigninEmailDialog();
				} else if (id == R.id.signup_rg_3) {
					ForgetAccountDialog.getInstance().showForgetAccountDialog();
				}
				hideSignupOptionDialog();
			}
		});
		// cancel
		signupOptionCancelBtn_ = (Button)mDialog.findViewById(R.id.signup_cancel);
		signupOptionCancelBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		signupOptionRG_ = (RadioGroup)mDialog.findViewById(R.id.signup_rg);
	}
	public void showSignupOptionDialog() {
		mDialog.show();
	}
	public void hideSignupOptionDialog() {
		mDialog.dismiss();
	}
	
	public BaseApp baseApp;
	public Manager manager;
	public Dialog mDialog;
	public RadioGroup signupOptionRG_;
	public Button signupOptionNextBtn_;
	public Button signupOptionCancelBtn_;
}
