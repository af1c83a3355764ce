/*
 * Dialog where the user types a new email address and sends it to Manager. Submit trims the input
 * and checks it with D.checkEmail. Only a passing address shows the progress dialog, calls
 * changeEmail and closes the dialog; a failing one leaves the dialog open with the text in place.
 * init creates the only instance in SingletonMap, and the constructor hooks activity destroy so
 * the dialog is dismissed.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * dialog to displays change email screen
 *
 */
public class ChangeEmailDialog implements IBaseDialog {

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public static ChangeEmailDialog getInstance() {
		return (ChangeEmailDialog)SingletonMap.getInstance().get(ChangeEmailDialog.class);
	}
	
	public static void init() {
		ChangeEmailDialog provider = new ChangeEmailDialog();
		SingletonMap.getInstance().set(provider);
	}
	public BaseApp baseApp;	
	public Manager manager;

	public Dialog mDialog;

	public TextView changeEmailOldTV_;
	public EditText changeEmailET_;
	public Button changeEmailSubmitBtn_;
	public Button changeEmailCancelBtn_;

	private ChangeEmailDialog() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				ChangeEmailDialog.this.onDestroy();
			}
		});
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.change_email_dialog);
		mDialog.findViewById(R.id.change_email_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		changeEmailOldTV_ = (TextView) mDialog.findViewById(R.id.change_email_old);
		changeEmailET_ = (EditText) mDialog.findViewById(R.id.change_email_new);
		changeEmailSubmitBtn_ = (Button) mDialog.findViewById(R.id.change_email_submit);
		changeEmailSubmitBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				
				// Trimmed so that spaces around the address do not make the check fail.
				String email = changeEmailET_.getText().toString().trim();
				if (D.checkEmail(email, false)) {
					// The progress dialog is shown before the request so it covers the wait; if
					// nothing hides it, it closes by itself after 20 seconds.
					BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.change_email),
						baseApp.getString(R.string.changing_email));
					manager.changeEmail(email);
					mDialog.dismiss();
				}
			}
		});
		
		// Cancel only closes the dialog; the typed text is kept and appears again on the next
		// show, because the same dialog is reused.
		changeEmailCancelBtn_ = (Button) mDialog.findViewById(R.id.change_email_cancel);
		changeEmailCancelBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	public void showChangeEmailDialog() {
		mDialog.show();
	}

}
