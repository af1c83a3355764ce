package chess2.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.ViewStage;
import standin.StandIn;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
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
				// willFinish is not public, so it is reached through reflection to end the
				// previous app the way it quits itself.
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
		// Every media source reports a 100 ms duration and no preparation delay, so playing sounds
		// never blocks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// setup() takes the activity through create, start and resume; idle then runs what those
		// steps posted.
		current = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return current;
	}

	public static void idle() {
		// With the paused looper, posted work runs only here. Delayed work waits until looper time
		// is moved on with idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, failing after timeoutMs. */
	public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
		// The deadline is wall-clock time because the answers come from real threads. Idling does
		// not move looper time forward.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				// Gives socket threads time to deliver before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The view with this id in the newest showing dialog that has it, else in the activity. */
	public static View view(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Newest dialog first; dialogs that were shown but are now dismissed stay in the list and
		// are skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
			if (v != null)
				return v;
		}
		// May return null when neither a dialog nor the activity has the id.
		return current.findViewById(id);
	}

	public static void click(int id) {
		View v = view(id);
		// Clicking a hidden view would fire its listener where no user could reach it, so it fails
		// instead.
		assertTrue("not shown: " + current.getResources().getResourceEntryName(id), v.isShown());
		v.performClick();
		idle();
	}

	/** The text of the TextView with this id (see view), "" when there is none. */
	public static String text(int id) {
		View v = view(id);
		// Views that are not TextViews are not handled here; the cast fails.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The texts of a view and its visible children, one a line, as a list row shows them. */
	public static String rowText(View v) {
		// A hidden row part adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(rowText(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	public static void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Picks the options menu item with this id, as the menu offers it on the current screen. */
	public static void menu(int id) {
		// A fresh menu each time, so only items the current screen offers are found.
		RoboMenu menu = new RoboMenu(current);
		current.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertNotNull("menu item " + id + " not offered", item);
		// FEATURE_OPTIONS_PANEL takes the same path as a tap on the real menu.
		current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	/** Waits until the stand-in has had n messages of this type from the user, then checks that no more follow. */
	public static void assertReceived(String login, int type, int n) throws InterruptedException {
		waitUntil(n + " of " + type, 5000, () -> StandIn.received(login, type) >= n);
		// The pause lets extra messages arrive, so the equality catches too many as well as too
		// few.
		Thread.sleep(500);
		assertEquals(n, StandIn.received(login, type));
	}

	public static void waitForStage(ViewStage stage) {
		waitUntil("stage " + stage, 10000, () -> Manager.getInstance().viewStage == stage);
	}

	/** Picks an option (a RadioButton id) in the open sign-up options dialog and goes on. */
	public static void pickSignupOption(int option) {
		((RadioGroup) view(R.id.signup_rg)).check(option);
		click(R.id.signup_next);
	}

	/** Taps the login screen's button once the version is checked and picks a sign-up option. */
	public static void openSignupOption(int option) {
		waitForToast(current.getString(R.string.verify_version_done), 10000);
		click(R.id.login_button_view);
		pickSignupOption(option);
	}

	/** Signs in through the login screen's sign-up options and the e-mail sign-in dialog. */
	public static void signIn(String login, String password) {
		openSignupOption(R.id.signup_rg_2);
		type(R.id.signin_email_login, login);
		type(R.id.signin_email_pw, password);
		click(R.id.signin_email_next);
		waitForStage(ViewStage.STAGE_GAME_LOBBY);
	}

	/** How many toasts shown since the test began hold the text. */
	public static int toastCount(String text) {
		int n = 0;
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			if (String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(toast), "text")).contains(text))
				n++;
		return n;
	}

	public static boolean toastShown(String text) {
		return toastCount(text) > 0;
	}

	public static void waitForToast(String text, long timeoutMs) {
		waitUntil("toast '" + text + "'", timeoutMs, () -> toastShown(text));
	}

	/** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed 480x800 layout gives every screenshot the same size.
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
