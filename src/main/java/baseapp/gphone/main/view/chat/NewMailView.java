/*
 * Runs the compose-mail screen. createMail fills in the recipient's avatar, name and ID, the title
 * and the body, then switches the app to this stage. Send asks the Manager to add a mail to the
 * stored recipient ID with the current title and body, asking first when the title is empty;
 * discard asks first, then clears title and body and returns to the mail list. newMailToId_
 * carries the recipient from createMail to the send. The avatar is shown by a JavaScript call into
 * a local HTML page loaded when the screen is built.
 */
package baseapp.gphone.main.view.chat;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.StyledConfirmDialog;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.WebViewExt;

public class NewMailView implements IBaseView {
	/**
	 * Stays empty until createMail sets it, and sendMailConfirmed sends to whatever value it
	 * holds.
	 */
	public String newMailToId_ = "";

	public BaseApp baseApp = BaseApp.getInstance();
	public Manager manager = Manager.getInstance();

	public View view = baseApp.findViewById(R.id.newmailview);
	public WebViewExt newMailToAvatarWV_ = (WebViewExt) baseApp
			.findViewById(R.id.newmail_to_ava);
	public TextView newMailToNameTV_;
	public EditText newMailTitleET_, newMailContentET_;
	public Button newMailSendBtn_, newMailDiscardBtn_;

	public static NewMailView getInstance() {
		return (NewMailView) SingletonMap.getInstance().get(
				NewMailView.class);
	}

	private NewMailView() {
		// The page is loaded once here; createMail later calls its setAvatar function, so the page
		// must have loaded by then.
		newMailToAvatarWV_
				.loadJSandURL(null, "file:///android_asset/AvatarView.html");

		newMailToNameTV_ = (TextView) baseApp.findViewById(R.id.newmail_to_name);
		newMailTitleET_ = (EditText) baseApp.findViewById(R.id.newmail_title);
		newMailContentET_ = (EditText) baseApp
				.findViewById(R.id.newmail_content);

		newMailSendBtn_ = (Button) baseApp.findViewById(R.id.newmail_send);
		newMailSendBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ask for confirmation before sending a mail without a title
				if (newMailTitleET_.getText().toString().equals("")) {
					final Dialog dlg = StyledConfirmDialog.create(
							baseApp.getString(R.string.send_mail), baseApp.getString(
									R.string.send_mail_no_title), baseApp);
					StyledConfirmDialog.yesButton(dlg,
							EmoDepot.getInstance().getSysImageString(
									"{email}" + baseApp.getString(R.string.send)),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									sendMailConfirmed();
									dlg.dismiss();
								}
							});
					StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance()
							.getSysImageString("{close}" + baseApp.getString(R.string.back)),
							null);
					dlg.show();
				} else {
					// A mail with a title is sent with no confirmation.
					sendMailConfirmed();
				}
			}
		});

		newMailDiscardBtn_ = (Button) baseApp.findViewById(R.id.newmail_discard);
		newMailDiscardBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(
						baseApp.getString(R.string.discard_mail), baseApp.getString(
								R.string.discard_mail_confirm), baseApp);
				StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance()
						.getSysImageString("{check}" + baseApp.getString(R.string.discard)),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only title and body are cleared; the recipient's name, avatar
								// and ID stay until the next createMail.
								clearNewMailView();
								baseApp.showView(ViewStage.STAGE_MAIL_LIST);
								dlg.dismiss();
							}
						});
				StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance()
						.getSysImageString("{close}" + baseApp.getString(R.string.cancel)),
						null);
				dlg.show();
			}
		});
	}

	public static void init() {
		NewMailView instance = new NewMailView();
		SingletonMap.getInstance().set(instance);
	}

	@Override
	public void viewWillShow() {
		TopBarView.getInstance().setMailBtnBackgroundResource(
				R.drawable.bar_on_mail_btn);
	}

	@Override
	public void viewWillHide() {
		TopBarView.getInstance().setMailBtnBackgroundResource(
				R.drawable.bar_mail_btn);
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void updateView() {
		
	}

	@Override
	public void show() {
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		viewWillHide();
		view.setVisibility(View.GONE);
	}

	public void sendMailConfirmed() {
		// The progress dialog appears before the request; the fields are not cleared and the
		// screen is not changed here.
		BaseProgressDialog.showProgressDialog(baseApp.getString(
				R.string.send_mail), baseApp.getString(
				R.string.sending_mail));
		manager.addMail(newMailToId_, newMailTitleET_
				.getText().toString(), newMailContentET_.getText()
				.toString());
	}

	public void createMail(String toId, String toDispName, String toAvatar,
			String title, String content) {
		// String.valueOf turns a null URL into the text "null" so escapeJsString never gets null,
		// and escaping keeps the URL from ending the quoted JavaScript string early.
		newMailToAvatarWV_.loadUrl("javascript:setAvatar(\""
				+ escapeJsString(String.valueOf(D.getAvatarURL(toAvatar))) + "\")");
		newMailToNameTV_.setText(toDispName);
		newMailToId_ = toId;
		newMailTitleET_.setText(title);
		newMailContentET_.setText(content);
		baseApp.showView(ViewStage.STAGE_NEW_MAIL);
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || ":/.-_?=&~#+,;@!*$".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				// A char is 16 bits, so four hex digits always fit; a surrogate pair becomes two
				// escapes, which JavaScript reads back as the same pair.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public void clearNewMailView() {
		// Leaves the recipient fields as they are.
		newMailContentET_.setText("");
		newMailTitleET_.setText("");
	}
}
