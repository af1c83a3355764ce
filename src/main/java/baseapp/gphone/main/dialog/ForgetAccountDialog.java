/*
 * Shows a full-screen dialog where the user enters an email address to recover an account. init
 * builds the single instance and stores it in SingletonMap, and getInstance fetches it by class.
 * The constructor wires up the layout and both buttons, and registers a handler that dismisses the
 * dialog on the ActivityOnDestroy event. Next normalizes and checks the address, then shows a
 * progress dialog and asks Manager to recover the account. Cancel returns to the sign-up options
 * dialog.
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

public class ForgetAccountDialog implements IBaseDialog
{
	public BaseApp baseApp;
	public Manager manager;

	public Dialog mDialog;
	public EditText forgetAccountEmailET_;
	public Button forgetAccountNextBtn_;
	public Button forgetAccountCancelBtn_;

	public static ForgetAccountDialog getInstance()
	{
		return (ForgetAccountDialog) SingletonMap.getInstance().get(
				ForgetAccountDialog.class);
	}

	public void onDestroy()
	{
		if (mDialog != null)
			mDialog.dismiss();
	}

	public static void init()
	{
		ForgetAccountDialog instance = new ForgetAccountDialog();
		SingletonMap.getInstance().set(instance);
	}

	private ForgetAccountDialog()
	{
		// Registered once per instance; it closes the dialog window when the activity is
		// destroyed.
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy,
				new EventHandler()
				{
					@Override
					public void onEvent(Object who, Object data)
					{
						ForgetAccountDialog.this.onDestroy();
					}
				});

		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();

		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.forget_account_dialog);

		mDialog.findViewById(R.id.forgetaccountdialog_id).setBackgroundResource(BaseConfig.BG_DIALOG);

		forgetAccountEmailET_ = (EditText) mDialog.findViewById(R.id.forget_acc_email);

		forgetAccountNextBtn_ = (Button) mDialog.findViewById(R.id.forget_acc_next);
		forgetAccountNextBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				forgetAccountEmailET_.setText(forgetAccountEmailET_.getText().toString().trim().toLowerCase()
						.replace(" ", ""));

				// If the check fails nothing else happens here and the dialog stays open. On
				// success this dialog is not dismissed; the progress dialog is shown over it.
				if (D.checkEmail(forgetAccountEmailET_.getText().toString(), false))
				{
					// show account retrieving progress dialog
					BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.retrieve_account),
							baseApp.getString(R.string.retrieving_account));
					manager.recoverAccount(new String[] { forgetAccountEmailET_.getText().toString() });
				}
			}
		});

		forgetAccountCancelBtn_ = (Button) mDialog.findViewById(R.id.forget_acc_cancel);
		forgetAccountCancelBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel goes back one step: this dialog closes and the sign-up option dialog
				// opens.
				hideForgetAccountDialog();
				SignupOptionDialog.getInstance().showSignupOptionDialog();
			}
		});
	}

	public void showForgetAccountDialog()
	{
		mDialog.show();
	}

	public void hideForgetAccountDialog()
	{
		mDialog.dismiss();
	}
}
