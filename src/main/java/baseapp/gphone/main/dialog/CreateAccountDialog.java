/*
 * Builds a full-screen sign-up form once, kept as a singleton that init() registers and
 * getInstance() fetches. Next tidies the name and email fields, runs the three D checks, then
 * shows a progress dialog, copies the credentials onto the shared Manager and hands manager.signup
 * an eight-field array. Cancel closes the form and reopens SignupOptionDialog, and the
 * activity-destroy event dismisses it.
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

public class CreateAccountDialog implements IBaseDialog {
	/**
	 * Looks up the object that init() stored in SingletonMap, so init() has to run before any
	 * caller uses this.
	 */
	public static CreateAccountDialog getInstance() {
		return (CreateAccountDialog) SingletonMap.getInstance().get(
				CreateAccountDialog.class);
	}

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Constructs the dialog immediately, so the BaseApp and Manager instances must already exist
	 * when this is called.
	 */
	public static void init() {
		final CreateAccountDialog instance = new CreateAccountDialog();
		SingletonMap.getInstance().set(instance);
	}

	public BaseApp baseApp;
	public Manager manager;

	public Dialog mDialog;
	public EditText createAccountEmailET_;
	public EditText createAccountDispNameET_;
	public EditText createAccountPWET_;
	public EditText createAccountPW2ET_;
	public EditText createAccountReferrerET_;
	public Button createAccountNextBtn_;
	public Button createAccountCancelBtn_;

	/**
	 * Registers the destroy handler before building views, then inflates the layout; every
	 * findViewById below relies on those ids existing in create_account_dialog.
	 */
	private CreateAccountDialog() {
		// put event handlers here
		final EventHandler activityOnDestroy = new EventHandler() {
			public void onEvent(Object who, Object data) {
				CreateAccountDialog.this.onDestroy();
			}
		};
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, activityOnDestroy);

		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		mDialog.setContentView(R.layout.create_account_dialog);
		mDialog.findViewById(R.id.createaccountdialog_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		createAccountDispNameET_ = (EditText) mDialog.findViewById(R.id.create_acc_disp);
		createAccountPWET_ = (EditText) mDialog.findViewById(R.id.create_acc_pw);
		createAccountPW2ET_ = (EditText) mDialog.findViewById(R.id.create_acc_pw2);
		createAccountEmailET_ = (EditText) mDialog.findViewById(R.id.create_acc_email);
		createAccountReferrerET_ = (EditText) mDialog.findViewById(R.id.create_acc_referrer);

		// Next
		createAccountNextBtn_ = (Button) mDialog.findViewById(R.id.create_acc_next);
		createAccountNextBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// clean
				createAccountDispNameET_.setText(createAccountDispNameET_.getText().toString().trim());
				createAccountEmailET_.setText(createAccountEmailET_.getText().toString().trim()
						.replace(" ", "").toLowerCase());
				// All three checks must pass and are evaluated left to right, stopping at the
				// first false; when any fails, nothing further happens in this handler.
				if (D.checkDisplayName(createAccountDispNameET_.getText().toString().trim())
						&& D.checkPW(createAccountPWET_.getText().toString(),
								createAccountPW2ET_.getText().toString())
						&& D.checkEmail(createAccountEmailET_.getText().toString(), false)) {
					BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.sign_up),
							baseApp.getString(R.string.signing_up));
					// Manager keeps the raw password and the trimmed name, while signup receives
					// the password only after D.oneTimeEncrypt.
					manager.login = createAccountEmailET_.getText().toString().toLowerCase();
					manager.password = createAccountPWET_.getText().toString();
					manager.dispName = createAccountDispNameET_.getText().toString().trim();
					// Field order in the array is login, transformed password, display name, game
					// id, device id, platform, language code and referrer; the referrer is sent
					// untrimmed and may be empty.
					manager.signup(new String[] {
							manager.login,
							D.oneTimeEncrypt(manager.password),
							manager.dispName,
							StringDict.getString(R.string.game_id),
							D.getDeviceId(),
							"android",
							baseApp.getLanguageCode(),
							createAccountReferrerET_.getText().toString()
					});
				}
			}
		});

		// Cancel
		createAccountCancelBtn_ = (Button) mDialog.findViewById(R.id.create_acc_cancel);
		createAccountCancelBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				SignupOptionDialog.getInstance().showSignupOptionDialog();
			}
		});
	}

	public void showCreateAccountDialog() {
		mDialog.show();
	}

	public void hideCreateAccountDialog() {
		mDialog.dismiss();
	}
}
