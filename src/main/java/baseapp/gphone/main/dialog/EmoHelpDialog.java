/*
 * Shows a full-screen emoticon reference in a WebView whose four tab buttons each load a bundled
 * HTML list. A tap in the page reaches JSEventHandlerEmoHelpDialog.onClick, which posts work
 * through BaseHandler, takes the name after the last slash, and, if the user's power role permits
 * it, appends "{name}" to the chat input of the current view stage and closes the dialog;
 * otherwise a toast is shown. Like the other dialogs, it is a SingletonMap singleton dismissed on
 * activity destroy.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.MyProfileValueData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.view.WebViewExt;
import baseapp.gphone.main.view.chat.ChatRoomView;
import baseapp.gphone.main.view.chat.PrivateChatContentView;

public class EmoHelpDialog implements IBaseDialog {
	public static EmoHelpDialog getInstance() {
		return (EmoHelpDialog) SingletonMap.getInstance().get(EmoHelpDialog.class);
	}

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public static void init() {
		final EmoHelpDialog instance = new EmoHelpDialog();
		SingletonMap.getInstance().set(instance);
	}

	public BaseApp baseApp;
	public Manager manager;

	public Dialog mDialog;
	public Button emoHelpOKBtn_;
	public Button emoHelpTab1Btn_;
	public Button emoHelpTab2Btn_;
	public Button emoHelpTab3Btn_;
	public Button emoHelpTab4Btn_;
	public WebViewExt emoHelpWV_;

	private EmoHelpDialog() {
		// put event handlers here
		final EventHandler activityOnDestroy = new EventHandler() {
			public void onEvent(Object who, Object data) {
				EmoHelpDialog.this.onDestroy();
			}
		};
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, activityOnDestroy);

		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		mDialog.setContentView(R.layout.emo_help_dialog);
		mDialog.findViewById(R.id.emo_help_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		emoHelpWV_ = (WebViewExt) mDialog.findViewById(R.id.emo_webview);
		// The bridge object is passed together with the first tab's page, so the dialog opens
		// showing the fixed list.
		emoHelpWV_.loadJSandURL(new JSEventHandlerEmoHelpDialog(), "file:///android_asset/EmoListFixed.html");

		// OK
		emoHelpOKBtn_ = (Button) mDialog.findViewById(R.id.emo_help_close);
		emoHelpOKBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideEmoHelpDialog();
			}
		});

		// Tab1
		emoHelpTab1Btn_ = (Button) mDialog.findViewById(R.id.emo_help_tab_1);
		emoHelpTab1Btn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emoHelpWV_.loadUrl("file:///android_asset/EmoListFixed.html");
			}
		});

		// Tab2
		emoHelpTab2Btn_ = (Button) mDialog.findViewById(R.id.emo_help_tab_2);
		emoHelpTab2Btn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emoHelpWV_.loadUrl("file:///android_asset/EmoListFunFace.html");
			}
		});

		// Tab3
		emoHelpTab3Btn_ = (Button) mDialog.findViewById(R.id.emo_help_tab_3);
		emoHelpTab3Btn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emoHelpWV_.loadUrl("file:///android_asset/EmoListMonkey1.html");
			}
		});

		// Tab4
		emoHelpTab4Btn_ = (Button) mDialog.findViewById(R.id.emo_help_tab_4);
		emoHelpTab4Btn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emoHelpWV_.loadUrl("file:///android_asset/EmoListMonkey2.html");
			}
		});
	}

	public void showEmoHelpDialog() {
		mDialog.show();
	}

	public void hideEmoHelpDialog() {
		mDialog.dismiss();
	}

	/**
	 * The JavascriptInterface annotation is what lets page script call onClick on Android 4.2 and
	 * later.
	 */
	final class JSEventHandlerEmoHelpDialog {
		@android.webkit.JavascriptInterface
		public void onClick(final String key) {
			// Bridge calls arrive off the UI thread, so the EditText and dialog changes are posted
			// through BaseHandler instead of made here.
			BaseHandler.getInstance().post(new Runnable() {
				public void run() {
					// Keeps only the text after the last slash; "img/smile.gif" gives "smile.gif",
					// and a key with no slash is used whole because lastIndexOf returns -1.
					String fileName = key.substring(key.lastIndexOf('/') + 1, key.length());
					// emoticons starting with 'v' or 's' need at least power role 5
					if (UserPower.equalsOrLargerThanRole(
							Integer.parseInt(manager.getMyProfileValues().getField(MyProfileValueData.POWER)),
							UserPower.VIP)
							|| (fileName.charAt(0) != 'v' && fileName.charAt(0) != 's')) {
						// Only the chat room and private chat stages receive the text; in any
						// other stage nothing is appended, but the dialog still closes.
						switch (manager.viewStage) {
							case STAGE_CHAT_ROOM: {
								ChatRoomView.getInstance().chatRoomChatET_.append("{" + fileName + "}");
								break;
							}
							case STAGE_PRIVATE_CHAT_CONTENT:
								PrivateChatContentView.getInstance().privateChatContentET_.append("{" + fileName + "}");
								break;
						}
						hideEmoHelpDialog();
					} else {
						baseApp.toastL("{close}" + baseApp.getString(R.string.emo_vip_only));
					}
				}
			});
		}
	}
}
