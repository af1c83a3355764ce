/*
 * Makes rounded-corner copies of bitmaps.
 */
package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageHelper {
	/**
	 * Returns a copy of src with rounded corners, or null for a null src.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap src, int radiusPx) {
		if (src == null) {
			return null;
		}
		// ARGB_8888 gives the copy an alpha channel, which the transparent corners need.
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), radiusPx, radiusPx, paint);
		// The rounded rectangle is drawn first as an opaque mask. With SRC_IN, the bitmap drawn
		// next keeps only the pixels inside that mask, so the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return out;
	}
}
