/*
 * Caches scaled bitmaps of drawable resources in a soft-value map, keyed by resource id and target
 * size. The same resource at a different size is therefore scaled and stored separately. init()
 * puts the single instance in SingletonMap for getInstance(), and the constructor subscribes to
 * the low-memory event, which empties the cache.
 */
package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;

public class ImageResourceDepot {
	
	private SoftHashMap<String, Bitmap> cache = new SoftHashMap<String, Bitmap>();
	
	public static ImageResourceDepot getInstance() {
		return (ImageResourceDepot)SingletonMap.getInstance().get(ImageResourceDepot.class);
	}
	
	public static void init() {
		final ImageResourceDepot instance = new ImageResourceDepot();
		SingletonMap.getInstance().set(instance);
	}
	
	public ImageResourceDepot() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnLowMemory,new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				onLowMemory();
			}
		});
	}
	
	public Bitmap getImageByRidAndBounds(Integer rid, Rect bounds) {
		return getImageByRidAndBounds(rid, bounds.width(), bounds.height());
	}
	
	/**
	 * A null rid returns null without touching the cache. On a miss, the bitmap is scaled through
	 * BitmapScaler and the result is stored, even when it is null.
	 */
	public Bitmap getImageByRidAndBounds(Integer rid, int w, int h) {
		Bitmap ret = null;
		if (rid != null) {
			ret = cache.get(cacheKeyOf(rid, w, h));
			if (ret == null) {
				ret = BitmapScaler.getBitmap(rid, w, h);
				cache.put(cacheKeyOf(rid, w, h), ret);
			}
		}
		return ret;
	}
	
	/**
	 * Clear image cache
	 */
	public void onLowMemory() {
		cache.clear();
	}
	
	private String cacheKeyOf(int rid, int w, int h) {
		// For example, rid 42 at 64x64 gives the key "42:64:64".
		return rid + ":" + w + ":" + h;
	}
}
