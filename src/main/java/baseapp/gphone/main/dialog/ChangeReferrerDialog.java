/*
 * Dialog for setting a referrer id. Submit trims the input, shows the progress dialog and passes
 * the id to Manager.setReferrer without checking it. Submit does not close the dialog; inside this
 * class it closes only on cancel or when the activity is destroyed. init stores the only instance
 * in SingletonMap.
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

/**
 * dialog to displays change referrer screen
 * 
 */
public class ChangeReferrerDialog implements IBaseDialog {

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public static ChangeReferrerDialog getInstance() {
		return (ChangeReferrerDialog) SingletonMap.getInstance().get(
				ChangeReferrerDialog.class);
	}

	public static void init() {
		ChangeReferrerDialog provider = new ChangeReferrerDialog();
		SingletonMap.getInstance().set(provider);
	}

	public BaseApp baseApp;
	public Manager manager;

	protected Dialog mDialog;

	protected EditText changeReferrerET_;
	protected Button changeReferrerSubmitBtn_;
	protected Button changeReferrerCancelBtn_;

	private ChangeReferrerDialog() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy,
				new EventHandler() {
					@Override
					public void onEvent(Object who, Object data) {
						ChangeReferrerDialog.this.onDestroy();
					}
				});

		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();

		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.change_referrer_dialog);
		mDialog.findViewById(R.id.change_referrer_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		changeReferrerET_ = (EditText) mDialog.findViewById(R.id.change_referrer_new);
		changeReferrerSubmitBtn_ = (Button) mDialog.findViewById(R.id.change_referrer_submit);
		changeReferrerSubmitBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field sends an empty id, because nothing checks the value here.
				String id = changeReferrerET_.getText().toString().trim();
				// The progress dialog closes by itself after 20 seconds if nothing hides it first.
				BaseProgressDialog.showProgressDialog(baseApp
						.getString(R.string.set_referrer), baseApp.getString(R.string.setting_referrer));
				manager.setReferrer(id);
			}
		});

		// Cancel closes the dialog but keeps the typed id for the next show.
		changeReferrerCancelBtn_ = (Button) mDialog.findViewById(R.id.change_referrer_cancel);
		changeReferrerCancelBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	public void showChangeReferrerDialog() {
		mDialog.show();
	}
}
