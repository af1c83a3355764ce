/*
 * Dialog where the user enters a new display name and sends it to Manager. Submit trims the text,
 * writes the trimmed value back into the field and checks it with D.checkDisplayName. When it
 * passes, the code shows the progress dialog, asks Manager to change the name, closes the dialog
 * and updates the local display name. A failed check leaves the dialog open. init stores the only
 * instance in SingletonMap, and the constructor registers a dismiss on activity destroy.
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
 * dialog to displays change name screen
 *
 */
public class ChangeNameDialog implements IBaseDialog {

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public static ChangeNameDialog getInstance() {
		return (ChangeNameDialog)SingletonMap.getInstance().get(ChangeNameDialog.class);
	}
	
	public static void init() {
		ChangeNameDialog provider = new ChangeNameDialog();
		SingletonMap.getInstance().set(provider);
	}
	public BaseApp baseApp;	
	public Manager manager;

	protected Dialog mDialog;

	protected EditText changeNameET_;
	protected Button changeNameSubmitBtn_;
	protected Button changeNameCancelBtn_;

	private ChangeNameDialog() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				ChangeNameDialog.this.onDestroy();
			}
		});
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.change_name_dialog);
		mDialog.findViewById(R.id.change_name_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		changeNameET_ = (EditText) mDialog.findViewById(R.id.change_name_new);
		changeNameSubmitBtn_ = (Button) mDialog.findViewById(R.id.change_name_submit);
		changeNameSubmitBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				String name = changeNameET_.getText().toString().trim();
				// Writing the trimmed value back shows the user exactly the name that was checked
				// and sent.
				changeNameET_.setText(name);
				// If the check fails, nothing is sent and the dialog stays open for another try.
				if (D.checkDisplayName(name)) {
					BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.change_name),
						baseApp.getString(R.string.changing_name));
					manager.changeName(name);
					mDialog.dismiss();
					// The local name changes at once, before the server confirms; BaseHandler
					// puts the profile's name back if the change fails.
					manager.dispName = name;
				}
			}
		});
		
		// Cancel closes the dialog without clearing the field, so the same instance shows the old
		// text next time.
		changeNameCancelBtn_ = (Button) mDialog.findViewById(R.id.change_name_cancel);
		changeNameCancelBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	public void showChangeNameDialog() {
		mDialog.show();
	}
	

}
