/*
 * Collects a password for joining a game room and sends the join request through Manager.
 * joiningGameRoom records which room to join and shows the dialog. Join shows a progress dialog,
 * calls joinGameRoom with that room and the typed text, then dismisses the dialog; Cancel only
 * dismisses. init stores the single instance in SingletonMap, and the ActivityOnDestroy handler
 * dismisses the dialog.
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

public class JoinGameRoomDialog implements IBaseDialog
{
	public BaseApp baseApp;
	public Manager manager;

	public Dialog mDialog;
	public EditText joinRoomPWET_;
	public Button joinRoomBtn_;
	public Button cancelJoinBtn_;

	/**
	 * Holds the room from the latest joiningGameRoom call. Join uses this value, so the dialog
	 * only targets the right room when opened through that method.
	 */
	public String gameRoomId;

	public static JoinGameRoomDialog getInstance()
	{
		return (JoinGameRoomDialog) SingletonMap.getInstance().get(
				JoinGameRoomDialog.class);
	}

	public void onDestroy()
	{
		if (mDialog != null)
			mDialog.dismiss();
	}

	public static void init()
	{
		JoinGameRoomDialog instance = new JoinGameRoomDialog();
		SingletonMap.getInstance().set(instance);
	}

	private JoinGameRoomDialog()
	{
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy,
				new EventHandler()
				{
					@Override
					public void onEvent(Object who, Object data)
					{
						JoinGameRoomDialog.this.onDestroy();
					}
				});

		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.join_gameroom_dialog);
		mDialog.findViewById(R.id.joindialog_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
		joinRoomPWET_ = (EditText) mDialog.findViewById(R.id.djoinpassword);
		joinRoomBtn_ = (Button) mDialog.findViewById(R.id.djoinbutton);
		joinRoomBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Read without trimming or an empty check. The field keeps its text across later
				// opens, since nothing clears it.
				String pw = joinRoomPWET_.getText().toString();

				// show joinning progress dialog
				BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.join_room),
						baseApp.getString(R.string.joining_room));
				// The progress dialog is shown first, then the request is sent, then this dialog
				// closes, leaving only the progress dialog visible while the join runs.
				manager.joinGameRoom(gameRoomId, pw);
				mDialog.dismiss();
			}
		});

		cancelJoinBtn_ = (Button) mDialog.findViewById(R.id.dcancelbutton);
		cancelJoinBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
	}

	public void joiningGameRoom(String roomId)
	{
		gameRoomId = roomId;
		mDialog.show();
	}
}
