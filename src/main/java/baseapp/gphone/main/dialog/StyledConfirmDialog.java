/*
 * Builds a full-screen, translucent confirmation dialog from the confirm_dialog layout and fills
 * in its title, body and two buttons. create() must run first, because yesButton() and noButton()
 * look up their buttons in the content view it sets. Each button either runs the caller's listener
 * or, when none is given, simply dismisses the dialog.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.R;

public class StyledConfirmDialog
{
	/**
	 * Builds a full-screen translucent yes/no dialog that cannot be dismissed with the back key, so
	 * the caller must wire its actions through yesButton() and noButton().
	 */
	public static Dialog create(CharSequence title, CharSequence content, Context ctx) {
		Dialog dlg = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.confirm_dialog);
		dlg.findViewById(R.id.confirm_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
		((TextView)dlg.findViewById(R.id.confirm_title)).setText(title);
		((TextView)dlg.findViewById(R.id.confirm_content)).setText(content);
		return dlg;
	}
	
	public static void yesButton(final Dialog dialog, CharSequence text, View.OnClickListener listener) {
		button(dialog, R.id.confirm_yes, text, listener);
	}
	
	public static void noButton(final Dialog dialog, CharSequence text, View.OnClickListener listener) {
		button(dialog, R.id.confirm_no, text, listener);
	}
	
	private static void button(final Dialog dialog, int id, CharSequence text, View.OnClickListener listener) {
		Button button = (Button)dialog.findViewById(id);
		button.setText(text);
		// With no listener the button only closes the dialog. A given listener replaces that
		// behaviour entirely, so it must call dismiss() itself if the dialog should close.
		if (listener == null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			button.setOnClickListener(listener);
		}
	}

}
