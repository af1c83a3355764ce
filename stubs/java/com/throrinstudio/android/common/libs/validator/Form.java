// Plain stand-in for the Form class of the Android form-validator library, which is not available
// here; the app only names the type and calls none of its members.
package com.throrinstudio.android.common.libs.validator;

public class Form {
}
