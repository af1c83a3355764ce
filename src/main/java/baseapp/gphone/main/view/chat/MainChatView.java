/*
 * Drives the chat section's container and its three top buttons, each of which switches the app to
 * one stage: the chat room list, the private chat list or the mail list. init builds the single
 * instance kept in SingletonMap; MailListView's show and hide restyle mailTopBtn_ through
 * getInstance, so this instance must be registered before the mail list is shown or hidden.
 */
package baseapp.gphone.main.view.chat;

import android.view.View;
import android.widget.Button;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.view.BottomTabView;
import baseapp.gphone.main.view.IBaseView;

public class MainChatView implements IBaseView {
	public BaseApp baseApp = BaseApp.getInstance();
	public Manager manager = Manager.getInstance();

	public View view = baseApp.findViewById(R.id.chats_view);

	/**
	 * Left public so MailListView can switch mailTopBtn_ between its normal and clicked
	 * backgrounds.
	 */
	public Button chatRoomsTopBtn_, privateChatTopBtn_, mailTopBtn_;
	
	public static MainChatView getInstance() {
		return (MainChatView) SingletonMap.getInstance().get(
				MainChatView.class);
	}

	public static void init() {
		MainChatView instance = new MainChatView();
		SingletonMap.getInstance().set(instance);
	}

	private MainChatView() {
		chatRoomsTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_chat_rooms);
		chatRoomsTopBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseApp.showView(ViewStage.STAGE_CHAT_ROOM_LIST);
			}
		});

		privateChatTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_private_chat);
		privateChatTopBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseApp.showView(ViewStage.STAGE_PRIVATE_CHAT_LIST);
			}
		});

		mailTopBtn_ = (Button) baseApp.findViewById(R.id.top_button_mail);
		mailTopBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseApp.showView(ViewStage.STAGE_MAIL_LIST);
			}
		});
	}

	@Override
	public void viewWillShow() {
		// The bottom chat tab shows its highlighted image while this section is visible.
		BottomTabView.getInstance().setChatBtnBackgroundResource(R.drawable.tab_on_chat_btn);
	}

	@Override
	public void viewWillHide() {
		// Restores the plain chat tab image when the section is hidden.
		BottomTabView.getInstance().setChatBtnBackgroundResource(R.drawable.tab_chat_btn);
	}

	/**
	 * No data is held here, so there is nothing to release.
	 */
	@Override
	public void onDestroy() {
		
	}

	@Override
	public void updateView() {
		
	}

	@Override
	public void show() {
		// The tab is highlighted before the container becomes visible.
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		viewWillHide();
		view.setVisibility(View.GONE);
	}
}
