package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class BmpDownloader {
	/**
	 * Blocking download; call it off the UI thread. Returns null on any failure.
	 */
	public static Bitmap downloadImg(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding throws. decodeStream returns null for
				// data that is not an image.
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
