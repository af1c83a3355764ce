/*
 * Keeps rounded-corner avatar bitmaps in a process-wide soft-reference cache keyed by avatar ID,
 * and fetches missing ones in the background. init() builds the single instance, stores it in
 * SingletonMap and registers the post-download event handler; getInstance() only reads that
 * instance back. A lookup returns a bitmap at once. A successful download replaces the cache
 * entry, and its completion is routed through the event registry to the caller's listener. A
 * low-memory event empties the whole cache.
 */
package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.handler.HandlerEventRegistry;

public class AvatarDepot {
	private BaseApp baseApp;
	/**
	 * Static, so one cache is shared by every instance. Values are held by soft references and may
	 * disappear under memory pressure.
	 */
	private static SoftHashMap<String, Bitmap> avatarCache_ = new SoftHashMap<String, Bitmap>();
	
	public static AvatarDepot getInstance() {
		return (AvatarDepot)SingletonMap.getInstance().get(AvatarDepot.class);
	}
	
	public static void init() {
		final AvatarDepot instance = new AvatarDepot();
		SingletonMap.getInstance().set(instance);
		registerHandlerEvents();
	}
	
	public AvatarDepot() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnLowMemory,new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				onLowMemory();
			}
		});
		baseApp = BaseApp.getInstance();
	}
	
	public Bitmap getDefaultAvatar() {
		Bitmap ret = avatarCache_.get("defaultava");
		if (ret == null) {
			// The bundled default is decoded from resources and rounded with a 5-pixel radius,
			// then read back from the cache.
			avatarCache_.put("defaultava", ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(baseApp.getResources(), R.drawable.defaultava), 5));
			ret = avatarCache_.get("defaultava");
		}
		return ret;
	}
	
	/**
	 * Given an avatar ID, find its bitmap in the cache. If not found, cache the default avatar under
	 * the ID, so a failed download is not retried, and start a downloader.
	 */
	public Bitmap getAvatarAsync(String id, IAvatarDownloadListener l) {
		if (id == null || id.equals("") || id.equals("defaultava")) {
			return getDefaultAvatar();
		}
		Bitmap ret = avatarCache_.get(id);
		if (ret == null) {
			ret = getDefaultAvatar();
			avatarCache_.put(id, ret);
			new DownloadAndUpdateAvatarTask(id, l).execute();
		}
		return ret;
	}
	
	private static void registerHandlerEvents() {
		HandlerEventRegistry.addHandler(EventDict.DownloadAndUpdateAvatarTaskOnPostExecute, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				// A null listener means no caller asked to be told; the download has still filled
				// the cache.
				if (data != null) {
					((IAvatarDownloadListener)data).onAvatarDownloaded();
				}
			}
		});
	}
	
	public class DownloadAndUpdateAvatarTask extends AsyncTask<Object, Object, Object> {
		String avatarId;
		IAvatarDownloadListener avatarDownloadListener;
		
		public DownloadAndUpdateAvatarTask(String id, IAvatarDownloadListener l) {
			avatarId = id;
			avatarDownloadListener = l;
		}
		
		@Override
		public Object doInBackground(Object... params) {
			// Runs off the UI thread. A failed download yields null, which ImageHelper passes
			// straight through, so the default avatar that getAvatarAsync cached under this ID
			// stays in place.
			Bitmap bmp = ImageHelper.getRoundedCornerBitmap(BmpDownloader.downloadImg(D.getAvatarURL(avatarId)), 5);
			if (bmp != null) {
				avatarCache_.put(avatarId, bmp);
			}
			return bmp;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				// Only successful downloads reach the listener. The event carries the listener as
				// its data, and the handler registered in init() calls it.
				HandlerEventInvoker.execute(EventDict.DownloadAndUpdateAvatarTaskOnPostExecute, this, avatarDownloadListener);
			}
		}
	}
	
	/**
	 * Clear the avatar cache
	 */
	public void onLowMemory() {
		avatarCache_.clear();
	}
}
