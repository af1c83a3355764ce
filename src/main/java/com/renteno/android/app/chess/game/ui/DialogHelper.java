/*
 * Static helpers that build and show in-app alert, confirm, yes/no/cancel and "don't ask again"
 * dialogs. Each helper inflates a dialog layout with no parent and wraps it in CustomDialog. It
 * then fills the title and message TextViews, wires the buttons, and calls show. Every button
 * handler dismisses the dialog before running any caller callback. Every dialog is non-cancelable
 * except the one from showAlertDismissDialog, so the back key cannot close them. The callbacks run
 * later, from click handlers; none of these methods returns a result.
 */
package com.renteno.android.app.chess.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import baseapp.gphone.main.util.ICanHandleYesNo;

import chess2.gphone.main.R;

public class DialogHelper {

	/**
	 * Unlike the other helpers, this one keeps the Dialog default of being cancelable, so the back
	 * key can also close it. OK only dismisses.
	 */
	public static void showAlertDismissDialog(Context context, String strTitle, String strText) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.dlg_alert_msg_ok, null);
		final CustomDialog alertDialog = new CustomDialog(context, layout);

		TextView tvTitle = (TextView) layout.findViewById(R.id.dlg_alert_title);
		tvTitle.setText(strTitle);

		TextView tvText = (TextView) layout.findViewById(R.id.dlg_alert_text);
		tvText.setText(strText);

		Button btnOK = (Button) layout.findViewById(R.id.dlg_alert_ok_btn);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * The OK button shows strOKText and runs onClick after dismissing. onClick is called with no
	 * null check, so it must be non-null.
	 */
	public static void showAlertDialogCustomButton(Context context, String strTitle,
			String strText, String strOKText, final Runnable onClick) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.dlg_alert_msg_ok, null);
		final CustomDialog dialog = new CustomDialog(context, layout);
		// Non-cancelable, so the user can leave only through the OK button, and onClick always
		// runs when the dialog closes.
		dialog.setCancelable(false);
		Button btnOK = (Button) layout.findViewById(R.id.dlg_alert_ok_btn);
		btnOK.setText(strOKText);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				onClick.run();
			}
		});

		TextView tvTitle = (TextView) layout.findViewById(R.id.dlg_alert_title);
		tvTitle.setText(strTitle);

		TextView tvText = (TextView) layout.findViewById(R.id.dlg_alert_text);
		tvText.setText(strText);

		dialog.show();
	}

	/**
	 * Same as showAlertDialogCustomButton but with the layout's own OK label and no callback.
	 * Because it is non-cancelable, OK is the only way out.
	 */
	public static void showAlertDialog(Context context, String strTitle, String strText) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.dlg_alert_msg_ok, null);
		final CustomDialog dialog = new CustomDialog(context, layout);
		dialog.setCancelable(false);
		Button btnOK = (Button) layout.findViewById(R.id.dlg_alert_ok_btn);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		TextView tvTitle = (TextView) layout.findViewById(R.id.dlg_alert_title);
		tvTitle.setText(strTitle);

		TextView tvText = (TextView) layout.findViewById(R.id.dlg_alert_text);
		tvText.setText(strText);

		dialog.show();
	}

	/**
	 * Two-button confirm. OK runs onClick (required non-null); Cancel only dismisses, and its
	 * label comes from R.string.cancel.
	 */
	public static void showConfirmDialogCustomButton(Context context, String strTitle,
			String strText, String strOKText, final Runnable onClick) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.dlg_alert_msg_ok_cancel, null);
		final CustomDialog dialog = new CustomDialog(context, layout);
		dialog.setCancelable(false);
		Button btnOK = (Button) layout.findViewById(R.id.dlg_alert_ok_btn);
		btnOK.setText(strOKText);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				onClick.run();
			}
		});

		Button btnCancel = (Button) layout.findViewById(R.id.dlg_alert_cancel_btn);
		btnCancel.setText(context.getString(R.string.cancel));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		TextView tvTitle = (TextView) layout.findViewById(R.id.dlg_alert_title);
		tvTitle.setText(strTitle);

		TextView tvText = (TextView) layout.findViewById(R.id.dlg_alert_text);
		tvText.setText(strText);

		dialog.show();
	}

	/**
	 * Like the overload above, but with a caller-set Cancel label and callback. onCancelClick may
	 * be null and is then skipped; onClick has no such check.
	 */
	public static void showConfirmDialogCustomButton(Context context, String strTitle,
			String strText, String strOKText, final Runnable onClick, String strCancelText,
			final Runnable onCancelClick) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.dlg_alert_msg_ok_cancel, null);
		final CustomDialog dialog = new CustomDialog(context, layout);
		dialog.setCancelable(false);
		Button btnOK = (Button) layout.findViewById(R.id.dlg_alert_ok_btn);
		btnOK.setText(strOKText);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				onClick.run();
			}
		});

		Button btnCancel = (Button) layout.findViewById(R.id.dlg_alert_cancel_btn);
		btnCancel.setText(strCancelText);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				if (onCancelClick != null) {
					onCancelClick.run();
				}
			}
		});

		TextView tvTitle = (TextView) layout.findViewById(R.id.dlg_alert_title);
		tvTitle.setText(strTitle);

		TextView tvText = (TextView) layout.findViewById(R.id.dlg_alert_text);
		tvText.setText(strText);

		dialog.show();
	}

	/**
	 * Shows the confirm dialog only while the boolean under prefKey is false (missing counts as
	 * false). Once it is true, the call does nothing at all and onClick is not run either.
	 */
	public static void showConfirmDialogCustomButtonDontAskAgain(Context context, String strTitle,
			String strText, final SharedPreferences prefs, final String prefKey, String strOKText,
			final Runnable onClick) {

		if (prefs.getBoolean(prefKey, false) == false) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = layoutInflater.inflate(
					R.layout.dlg_alert_msg_ok_cancel_dont_ask_again, null);
			final CustomDialog dialog = new CustomDialog(context, layout);
			dialog.setCancelable(false);

			final CheckBox dontaskCheckBox = (CheckBox) layout.findViewById(R.id.dlg_alert_dont_ask_cb);
			// Inside this branch the preference is always false, so the checkbox always starts
			// unchecked.
			dontaskCheckBox.setChecked(prefs.getBoolean(prefKey, false));

			Button btnOK = (Button) layout.findViewById(R.id.dlg_alert_ok_btn);
			btnOK.setText(strOKText);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					// The preference is saved only when OK is pressed with the box checked.
					// Checking the box and pressing Cancel stores nothing, so the dialog appears
					// again next time.
					if (dontaskCheckBox.isChecked()) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(prefKey, true);
						// commit writes the preference synchronously before onClick runs. A check
						// made from onClick therefore already sees true.
						editor.commit();
					}

					if (onClick != null) {
						onClick.run();
					}
				}
			});

			Button btnCancel = (Button) layout.findViewById(R.id.dlg_alert_cancel_btn);
			btnCancel.setText(context.getString(R.string.cancel));
			// Cancel neither saves the checkbox state nor runs onClick.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			TextView tvTitle = (TextView) layout.findViewById(R.id.dlg_alert_title);
			tvTitle.setText(strTitle);

			TextView tvText = (TextView) layout.findViewById(R.id.dlg_alert_text);
			tvText.setText(strText);

			dialog.show();
		}
	}

	/**
	 * Yes calls canHandleYesNo.onYes and No calls onNo, each after dismissing. Cancel dismisses
	 * and calls neither, so the handler may get no callback at all. canHandleYesNo must be
	 * non-null.
	 */
	public static void showYesNoDialogCustomButton(Context context, String strTitle,
			String strText, final ICanHandleYesNo canHandleYesNo) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.dlg_alert_msg_yes_no_cancel, null);
		final CustomDialog dialog = new CustomDialog(context, layout);
		dialog.setCancelable(false);

		Button btnYes = (Button) layout.findViewById(R.id.dlg_alert_yes_btn);
		btnYes.setText(context.getString(R.string.yes));
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				canHandleYesNo.onYes();
			}
		});

		Button btnNo = (Button) layout.findViewById(R.id.dlg_alert_no_btn);
		btnNo.setText(context.getString(R.string.no));
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				canHandleYesNo.onNo();
			}
		});

		Button btnCancel = (Button) layout.findViewById(R.id.dlg_alert_cancel_btn);
		btnCancel.setText(context.getString(R.string.cancel));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		TextView tvTitle = (TextView) layout.findViewById(R.id.dlg_alert_title);
		tvTitle.setText(strTitle);

		TextView tvText = (TextView) layout.findViewById(R.id.dlg_alert_text);
		tvText.setText(strText);

		dialog.show();
	}

	/**
	 * Dialog with no title bar that shows the given view as its whole content.
	 */
	public static class CustomDialog extends Dialog {
		public CustomDialog(Context context, View view) {
			// The title feature must be requested before setContentView; Android rejects window
			// feature requests once content has been added.
			super(context);
			/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(view);
			// Clears the window's default background so that only the inflated layout's own
			// background and shape are visible.
			getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		}
	}

}
