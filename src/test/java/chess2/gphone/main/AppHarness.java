package chess2.gphone.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import baseapp.gphone.main.BaseApp;
import standin.StandIn;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity under Robolectric and waits, idling the paused main looper, for what the app does. */
public class AppHarness {

	private static MainActivity current;

	/**
	 * Quits the previous test's app the way the app quits (BaseApp.willFinish), starts the stand-in
	 * server afresh, then starts a new app.
	 */
	public static MainActivity launch() {
		if (current != null) {
			try {
				Method willFinish = BaseApp.class.getDeclaredMethod("willFinish");
				willFinish.setAccessible(true);
				willFinish.invoke(current);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		StandIn.stop();
		try {
			StandIn.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		current = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return current;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, failing after timeoutMs. */
	public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** True when a toast shown since the test began holds the text. */
	public static boolean toastShown(String text) {
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			if (String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(toast), "text")).contains(text))
				return true;
		return false;
	}

	public static void waitForToast(String text, long timeoutMs) {
		waitUntil("toast '" + text + "'", timeoutMs, () -> toastShown(text));
	}

	/** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
