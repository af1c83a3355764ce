/*
 * Common lifecycle and visibility contract that screen controllers implement.
 */
package baseapp.gphone.main.view;

public interface IBaseView
{
	void updateView();
	void viewWillShow();
	void viewWillHide();
	void onDestroy();
	void show();
	void hide();
}
