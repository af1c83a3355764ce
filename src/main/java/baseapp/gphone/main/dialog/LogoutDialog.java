/*
 * Builds a yes/no sign-out confirmation with StyledConfirmDialog and keeps it as a single instance
 * in SingletonMap after init. Yes shows a signing-out toast, disconnects through Manager, sets the
 * socket state to Will_Logout_Active and closes the dialog. No is given a null listener. The
 * dialog is dismissed on ActivityOnDestroy.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.view.View;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.helper.ToastHelper;
import baseapp.gphone.main.net.UserSocketState;
import baseapp.gphone.main.util.EmoDepot;

public class LogoutDialog implements IBaseDialog
{
	private Dialog mDialog;

	public static LogoutDialog getInstance()
	{
		return (LogoutDialog) SingletonMap.getInstance().get(LogoutDialog.class);
	}

	public void onDestroy()
	{
		if (mDialog != null)
			mDialog.dismiss();
	}

	public void showLogoutDialog()
	{
		mDialog.show();
	}

	public static void init()
	{
		LogoutDialog instance = new LogoutDialog();
		SingletonMap.getInstance().set(instance);
	}

	public LogoutDialog()
	{
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy,
				new EventHandler()
				{
					@Override
					public void onEvent(Object who, Object data)
					{
						LogoutDialog.this.onDestroy();
					}
				});


		BaseApp baseApp = BaseApp.getInstance();

		// The title and message come from StringDict. Each button label puts a token such as
		// "{check}" in front of the localized text and passes the result through EmoDepot.
		mDialog = StyledConfirmDialog.create(StringDict.getString(R.string.sign_out),
				StringDict.getString(R.string.leave_renteno), baseApp);

		StyledConfirmDialog.yesButton(
				mDialog,
				EmoDepot.getInstance().getSysImageString("{check}" + baseApp.getString(R.string.yes)),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ToastHelper.toastS("{clock}" + StringDict.getString(R.string.signing_out));

						// Disconnect is requested first, then the socket state is set to
						// Will_Logout_Active; the dialog closes last.
						Manager.getInstance().disconnect();

						Manager.getInstance().setUserSocketState(UserSocketState.Will_Logout_Active);

						mDialog.dismiss();
					}
				});

		StyledConfirmDialog.noButton(mDialog,
				EmoDepot.getInstance().getSysImageString("{close}" + baseApp.getString(R.string.no)), null);
	}
}
