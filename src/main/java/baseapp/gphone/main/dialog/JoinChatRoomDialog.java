/*
 * Asks for a password before joining a chat room chosen elsewhere. showJoinChatRoomDialog stores
 * the room id and shows the dialog. The Join button then shows a progress dialog and sends that id
 * and the typed password to Manager. The single instance lives in SingletonMap after init, and the
 * dialog is dismissed on ActivityOnDestroy.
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

public class JoinChatRoomDialog implements IBaseDialog
{
	public BaseApp baseApp;
	public Manager manager_;

	public Dialog mDialog;
	public EditText joinChatRoomPWET_;
	public Button joinChatRoomBtn_;
	public Button cancelJoinChatRoomBtn_;

	/**
	 * Set by each showJoinChatRoomDialog call and read when Join is clicked, so the dialog must be
	 * opened through that method to carry the right room.
	 */
	public String chatRoomId;

	public static JoinChatRoomDialog getInstance()
	{
		return (JoinChatRoomDialog) SingletonMap.getInstance().get(
				JoinChatRoomDialog.class);
	}

	public void onDestroy()
	{
		if (mDialog != null)
			mDialog.dismiss();
	}

	public static void init()
	{
		JoinChatRoomDialog instance = new JoinChatRoomDialog();
		SingletonMap.getInstance().set(instance);
	}

	private JoinChatRoomDialog()
	{
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy,
				new EventHandler()
				{
					@Override
					public void onEvent(Object who, Object data)
					{
						JoinChatRoomDialog.this.onDestroy();
					}
				});

		baseApp = BaseApp.getInstance();
		manager_ = Manager.getInstance();
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		mDialog.setContentView(R.layout.join_chatroom_dialog);

		mDialog.findViewById(R.id.joindialog_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		joinChatRoomPWET_ = (EditText) mDialog.findViewById(R.id.chatroom_joinpassword);
		joinChatRoomBtn_ = (Button) mDialog.findViewById(R.id.chatroom_joinbutton);
		joinChatRoomBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The password is sent as typed, with no trimming or empty check. Nothing clears
				// the field, so it keeps its text the next time the dialog is shown.
				String pw = joinChatRoomPWET_.getText().toString();
				// show joinning chat room progress dialog
				BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.join_chat_room),
						baseApp.getString(R.string.joining_chat_room));
				manager_.joinChatRoom(chatRoomId, pw);
				// Dismissed right after the join request is sent; the progress dialog stays up on
				// its own.
				mDialog.dismiss();
			}
		});

		cancelJoinChatRoomBtn_ = (Button) mDialog.findViewById(R.id.chatroom_cancelbutton);
		cancelJoinChatRoomBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
	}

	public void showJoinChatRoomDialog(String roomId)
	{
		chatRoomId = roomId;
		mDialog.show();
	}

}
