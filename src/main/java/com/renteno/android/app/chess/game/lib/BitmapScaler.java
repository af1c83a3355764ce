package com.renteno.android.app.chess.game.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapScaler {
	/** The drawable resId scaled to exactly width x height (at least 1 x 1), drawn unscaled by any canvas. */
	public static Bitmap getBitmap(Context context, int resId, int width, int height) {
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
		// createScaledBitmap throws for a width or height of 0, so each side is raised to at least
		// 1.
		Bitmap bitmap = Bitmap.createScaledBitmap(src, Math.max(width, 1), Math.max(height, 1), true);
		// createScaledBitmap may return src itself when the size already matches. Only a distinct
		// source is recycled.
		if (bitmap != src) src.recycle();
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		return bitmap;
	}
}
