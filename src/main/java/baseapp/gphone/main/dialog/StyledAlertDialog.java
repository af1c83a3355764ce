/*
 * Static helpers that build and adjust a non-cancelable, full-screen alert from the shared alert
 * layout. create returns the dialog unshown; callers then set its button with okButton and may
 * swap the body text with setContent before or after showing it.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.R;

public class StyledAlertDialog
{
	public static Dialog create(CharSequence title, CharSequence content, Context ctx) {
		Dialog dlg = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Back presses and outside taps cannot close it, so the close button is the way out.
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.alert_dialog);
		dlg.findViewById(R.id.alert_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
		((TextView)dlg.findViewById(R.id.alert_title)).setText(title);
		((TextView)dlg.findViewById(R.id.alert_content)).setText(content);
		return dlg;
	}
	
	public static void setContent(Dialog dlg, CharSequence content) {
		((TextView)dlg.findViewById(R.id.alert_content)).setText(content);
	}
	
	public static void okButton(final Dialog dialog, CharSequence text, View.OnClickListener listener) {
		((Button)dialog.findViewById(R.id.alert_close)).setText(text);
		// With no listener, the button only dismisses the dialog. A supplied listener replaces
		// that behavior, so it has to dismiss the dialog itself if the dialog should close.
		if (listener == null) {
			((Button)dialog.findViewById(R.id.alert_close)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			((Button)dialog.findViewById(R.id.alert_close)).setOnClickListener(listener);
		}
	}

}
