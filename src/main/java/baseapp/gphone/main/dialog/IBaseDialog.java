package baseapp.gphone.main.dialog;

/**
 * interface dialog base
 */
public interface IBaseDialog
{
	/**
	 * Called when the activity is destroyed so the dialog can release its window.
	 */
	public void onDestroy();
}
