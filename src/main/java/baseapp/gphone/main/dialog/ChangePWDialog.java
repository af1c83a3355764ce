/*
 * Dialog for changing the password. Submit first requires the old password to be non-empty, then
 * requires the two new entries to match. It then shows the progress dialog and passes both the old
 * and new passwords through D.oneTimeEncrypt to Manager. Unlike the other profile dialogs, submit
 * leaves this dialog open; hideChangePWDialog closes it later and records the new password.
 * showChangePWDialog clears all three fields each time it opens. init stores the only instance in
 * SingletonMap, and a destroy hook dismisses the dialog.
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
import baseapp.gphone.main.util.D;

/**
 * dialog to displays change password screen
 * 
 * 
 */
public class ChangePWDialog implements IBaseDialog {

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public static ChangePWDialog getInstance() {
		return (ChangePWDialog) SingletonMap.getInstance().get(ChangePWDialog.class);
	}

	public static void init() {
		ChangePWDialog provider = new ChangePWDialog();
		SingletonMap.getInstance().set(provider);
	}

	public BaseApp baseApp;
	public Manager manager;

	public Dialog mDialog;

	public EditText profileOldPWET_;
	public EditText profileNewPWET_;
	public EditText profileNewPW2ET_;
	public Button changePWSubmitBtn_;
	public Button changePWCancelBtn_;

	private ChangePWDialog() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy,
				new EventHandler() {
					@Override
					public void onEvent(Object who, Object data) {
						ChangePWDialog.this.onDestroy();
					}
				});
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();

		mDialog = new Dialog(baseApp,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.change_pw_dialog);
		mDialog.findViewById(R.id.change_pw_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		profileOldPWET_ = (EditText) mDialog.findViewById(R.id.change_pw_old);
		profileNewPWET_ = (EditText) mDialog.findViewById(R.id.change_pw_new);
		profileNewPW2ET_ = (EditText) mDialog.findViewById(R.id.change_pw_new2);
		changePWSubmitBtn_ = (Button) mDialog.findViewById(R.id.change_pw_submit);
		changePWSubmitBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpw = profileOldPWET_.getText().toString();
				// Because the checks run in this order, an empty old password is reported before
				// any mismatch between the new entries.
				if (oldpw.equals("")) {
					baseApp.toastS("{close}"
							+ baseApp.getString(R.string.change_password_old_empty));
				} else {
					String newpw = profileNewPWET_.getText().toString();
					String newpw2 = profileNewPW2ET_.getText().toString();
					// The two new entries are compared exactly, with no trimming, so a trailing
					// space makes them differ.
					if (!newpw2.equals(newpw)) {
						baseApp.toastS("{close}"
								+ baseApp.getString(R.string.change_password_no_match));
					} else {
						// The dialog is not dismissed here, so the new-password field still holds
						// its value when hideChangePWDialog reads it.
						BaseProgressDialog.showProgressDialog(baseApp
								.getString(R.string.change_password), baseApp
								.getString(R.string.changing_password));
						// Both values are passed through D.oneTimeEncrypt before Manager sees
						// them.
						manager.changePassword(D.oneTimeEncrypt(oldpw), D.oneTimeEncrypt(newpw));
					}
				}
			}
		});

		changePWCancelBtn_ = (Button) mDialog.findViewById(R.id.change_pw_cancel);
		changePWCancelBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	public void hideChangePWDialog() {
		// Called once the server has accepted the change, so the new password is kept only then.
		manager.password = profileNewPWET_.getText().toString();
		mDialog.dismiss();
	}

	public void showChangePWDialog() {
		// All three fields are cleared on every open, so entries from an earlier attempt never
		// carry over.
		profileOldPWET_.setText("");
		profileNewPWET_.setText("");
		profileNewPW2ET_.setText("");
		mDialog.show();
	}
}
