/*
 * Builds a non-cancelable promotion dialog for an app package. The dialog has a button that opens
 * the package's store page, a message that includes the player's UID, and a don't-show-again check
 * box. Closing with the box ticked records a per-package flag in the "default" SharedPreferences.
 * canShow reads that same flag, so callers check canShow before calling create.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.R;

public class PromotionDialog {
	public static final String HOLDEM_PACKAGE = "renteno.holdem.AndroidLauncher";
	
	public static Dialog create(final Context context, final String packageName, String uid) {
		final Dialog dlg = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.promotion_dialog);
		dlg.findViewById(R.id.alert_bg).setBackgroundResource(BaseConfig.BG_DIALOG);
		
		ImageButton downloadButton = (ImageButton) dlg.findViewById(R.id.promo_download_button);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The package name is appended unencoded as the store page's id parameter.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName));
				context.startActivity(intent);
			}
		});
		
		TextView downloadMsgTextview = (TextView) dlg.findViewById(R.id.promo_download_textview);
		downloadMsgTextview.setText("...and Rate 5-Star with your UID (" + uid + ") in the comment to get +1000 Coins and Pops!");
		
		final CheckBox dontshowCheckbox = (CheckBox) dlg.findViewById(R.id.promo_dontshow_checkbox);
		Button btn = (Button) dlg.findViewById(R.id.promo_close);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				if (dontshowCheckbox.isChecked())
				{
					SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);
					// The key is per package: packageName "a.b" gives "promo_dialog_a.b_dontshow".
					// commit writes it synchronously before the dialog closes. This file only ever
					// writes true, so once set the promotion stays hidden for that package.
					settings.edit().putBoolean("promo_dialog_"+packageName+"_dontshow", true).commit();
				}
				dlg.dismiss();
			}
		});
		
		return dlg;
	}
	
	public static boolean canShow(Context context, String packageName) {
		SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		// The flag defaults to false when the key is absent, so a package that was never dismissed
		// can show.
		return !settings.getBoolean("promo_dialog_"+packageName+"_dontshow", false);
	}
}
