package baseapp.gphone.main.util;

/**
 * Notified after a downloaded emo has replaced its placeholder in the cache.
 */
public interface EmoDownloadListener {
	/**
	 * Called when an emo image has finished downloading.
	 */
	public void onEmoDownloaded();
}
