/*
 * Callback for a click in a value-change dialog, given the dialog, its validation form and the
 * value input field.
 */
package baseapp.gphone.main.util;

import android.app.Dialog;
import android.widget.EditText;

import com.throrinstudio.android.common.libs.validator.Form;

public interface ICanHandleValueChangeDialog {
	void onClick(Dialog convertDialog, Form form,
			EditText valueEt);
}
