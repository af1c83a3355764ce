package baseapp.gphone.main.util;

/**
 * Takes no arguments, so it signals that a download finished but not which one.
 */
public interface IAvatarDownloadListener {
	/**
	 * Called when an avatar image has finished downloading.
	 */
	public void onAvatarDownloaded();
}
