/*
 * Callback pair for the two answers of a yes/no choice.
 */
package baseapp.gphone.main.util;

public interface ICanHandleYesNo {
	void onYes();
	void onNo();
}
