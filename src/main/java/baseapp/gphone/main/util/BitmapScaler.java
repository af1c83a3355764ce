package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import baseapp.gphone.main.BaseApp;

public class BitmapScaler {
	/**
	 * Decodes drawable rid of the running activity, scaled to w x h.
	 */
	public static Bitmap getBitmap(int rid, int w, int h) {
		Bitmap bmp = BitmapFactory.decodeResource(BaseApp.getInstance().getResources(), rid);
		// A resource that cannot be decoded yields null here instead of an exception from
		// createScaledBitmap.
		return bmp == null ? null : Bitmap.createScaledBitmap(bmp, w, h, true);
	}
}
