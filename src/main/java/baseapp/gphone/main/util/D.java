/*
 * Static helpers used across the app: logging wrappers, value conversion and number formatting,
 * time strings, byte-pattern search, avatar URL building, device id lookup, text-length and
 * truncation rules for messages with {...} ids, view visibility shortcuts, and form checks that
 * report the first failed rule as a toast. The only shared state is the two DecimalFormat fields,
 * which every formatting call reuses. The validation methods and the no-argument device-id methods
 * work through the object returned by BaseApp.getInstance(). getDeviceId tries getIMEI first and
 * falls back to the Wi-Fi MAC address. toString hands byte arrays to toUTF8String, and
 * getMinusNice and get99PlusString reuse toInt and toString.
 */
package baseapp.gphone.main.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.data.UserPower;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class D {
	// //////////////////////////////////////////////////////////
	// LOGGING
	// //////////////////////////////////////////////////////////

	private static NumberFormat doubleFormatter = new DecimalFormat(
			"###,###,###.##");
	/**
	 * Grouping pattern with no fraction digits, e.g. 1234567 becomes "1,234,567" (separator
	 * symbols follow the default locale); the field above keeps up to two fraction digits, so
	 * 1234.567 becomes "1,234.57".
	 */
	private static NumberFormat intFormatter = new DecimalFormat("###,###,###");

	public static void e(String title, String msg) {
		Log.e(title, msg);
	}

	/**
	 * Logs at error level, the same as e().
	 */
	public static void ads(String title, String msg) {
		Log.e(title, msg);
	}

	public static void i(String title, String msg) {
		Log.i(title, msg);
	}

	/**
	 * Discards its argument; this and netInfo produce no output.
	 */
	public static void g(String title) {
	}

	public static void netInfo(String title, String msg) {
	}

	public static String exceptionString(Exception e) {
		// The "null" text is returned only if writing the trace throws.
		String s = "null";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			s = sw.toString();
		} catch (Exception e1) {
		}
		return s;
	}

	public static String hex(int value) {
		// Pads the hex digits to eight places by swapping format's space padding for zeros, e.g.
		// 255 gives "0xff" padded to "0x000000ff", while -1 already has eight digits and gives
		// "0xffffffff".
		return String.format("0x%8s", Integer.toHexString(value)).replace(' ',
				'0');
	}

	public static String hex(float f) {
		// Prints the raw IEEE-754 bit pattern of the float rather than its value.
		return hex(Float.floatToRawIntBits(f));
	}

	public static String msToTimeLeftString(long millis) {
		// Hours are dropped by the modulo, e.g. 3,725,000 ms is 62 min 5 s, which gives minutes 62
		// % 60 = 2 and prints "02:05".
		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis)
						% TimeUnit.HOURS.toMinutes(1),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						% TimeUnit.MINUTES.toSeconds(1));
	}

	@SuppressWarnings("deprecation")
	public static int getScreenOrientation(Activity activity) {
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		Display display = activity.getWindowManager().getDefaultDisplay();

		// Uses only the default display's current width and height, so the result follows how the
		// device is held at call time.
		if (display.getWidth() == display.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (display.getWidth() < display.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * Returns the index just past the first occurrence of dest in src, or 0 if there is none; an
	 * empty dest matches at 0 and also returns 0.
	 */
	public static int searchForByteArray(byte[] src, byte[] dest) {
		int matchArrayLength = 0;
		for (int bigI = 0; bigI < src.length; bigI++) {

			boolean isMatch = true;
			for (int smallI = 0; smallI < dest.length; smallI++) {
				// A candidate that would run past the end of src cannot match.
				if (bigI + smallI >= src.length) {
					isMatch = false;
					break;
				} else if (src[bigI + smallI] != dest[smallI]) {
					isMatch = false;
					break;
				}
			}

			if (isMatch) {
				matchArrayLength = bigI + dest.length;
				break;
			}
		}

		return matchArrayLength;
	}

	public static String printBytes(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(bytes[i]);
			// Each byte is written twice, raw and then padded in brackets, so 5 becomes "5[  5]".
			sb.append("[" + String.format("%3d", bytes[i]) + "]");
		}

		return sb.toString();
	}

	public static String formatToJSString(String s) {
		if (s == null) {
			return "&nbsp;";
		}

		// Backslashes are doubled first, so the backslashes added for quotes and newlines are not
		// doubled again; a"b becomes a\"b.
		String s1 = s.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n");

		// An empty result is swapped for a non-breaking space entity, the same value a null input
		// gets.
		if (s1.length() == 0) {
			s1 = "&nbsp;";
		}
		return s1;
	}

	@SuppressLint("DefaultLocale")
	public static String getNow() {
		Calendar c = Calendar.getInstance();
		// Builds "YYYY-MM-DD HHhMMmSS"; the month gets +1 because Calendar.MONTH counts from zero.
		return c.get(Calendar.YEAR)
				+ "-"
				+ String.format("%02d", c.get(Calendar.MONTH) + 1)
				+ "-"
				+ String.format("%02d", c.get(Calendar.DAY_OF_MONTH))
				+ " "
				+
				// 24-hour clock
				String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + "h"
				+ String.format("%02d", c.get(Calendar.MINUTE)) + "m"
				+ String.format("%02d", c.get(Calendar.SECOND));
	}

	/**
	 * A null gid throws from equals; any id not listed below maps to the offline icon.
	 */
	public static int getGameIconByGid(String gid) {
		if (gid.equals("1"))
			return R.drawable.gid_1;

		if (gid.equals("2"))
			return R.drawable.gid_2;

		if (gid.equals("3"))
			return R.drawable.gid_3;

		if (gid.equals("4"))
			return R.drawable.gid_4;

		if (gid.equals("5"))
			return R.drawable.gid_5;

		if (gid.equals("6"))
			return R.drawable.gid_6;

		if (gid.equals("7"))
			return R.drawable.gid_7;

		if (gid.equals("8"))
			return R.drawable.gid_8;

		if (gid.equals("9"))
			return R.drawable.gid_9;

		if (gid.equals("Renteno"))
			return R.drawable.renteno;

		return R.drawable.offline;
	}

	// select the user list background for the role (boss, officer, vip, user)
	public static int getUserBgByPower(String powerLevel) {
		// Roles are tested from highest to lowest and the first role the level reaches wins; a
		// null or non-numeric level goes to the catch and yields the plain user background.
		int powerInt = BaseConfig.BG_SINGLE_USER_ONLINE_USER;

		try {
			powerInt = Integer.parseInt(powerLevel);

			return UserPower.equalsOrLargerThanRole(powerInt,
					UserPower.ADMIN) ? BaseConfig.BG_SINGLE_USER_ONLINE_BOSS
					: UserPower.equalsOrLargerThanRole(powerInt,
							UserPower.POWER_OFFICER) ? BaseConfig.BG_SINGLE_USER_ONLINE_POWER_OFFICER
							: UserPower.equalsOrLargerThanRole(powerInt,
									UserPower.OFFICER) ? BaseConfig.BG_SINGLE_USER_ONLINE_OFFICER
									: UserPower
											.equalsOrLargerThanRole(
													powerInt,
													UserPower.VIP) ? BaseConfig.BG_SINGLE_USER_ONLINE_VIP
											: BaseConfig.BG_SINGLE_USER_ONLINE_USER;
		} catch (NumberFormatException e) {
			powerInt = BaseConfig.BG_SINGLE_USER_ONLINE_USER;
		}

		return powerInt;
	}

	// int getChatBgByPower(String powerLevel) => get background color by level
	// to view on Chat area
	public static int getChatBgByPower(String powerLevel) {
		// Same ladder as getUserBgByPower but returning chat-area backgrounds, with the same
		// fallback for null or non-numeric input.
		int powerInt = BaseConfig.BG_SINGLE_CHAT_USER;

		try {
			powerInt = Integer.parseInt(powerLevel);

			return UserPower.equalsOrLargerThanRole(powerInt,
					UserPower.ADMIN) ? BaseConfig.BG_SINGLE_CHAT_BOSS
					: UserPower.equalsOrLargerThanRole(powerInt,
							UserPower.POWER_OFFICER) ? BaseConfig.BG_SINGLE_CHAT_POWER_OFFICER
							: UserPower.equalsOrLargerThanRole(powerInt,
									UserPower.OFFICER) ? BaseConfig.BG_SINGLE_CHAT_OFFICER
									: UserPower
											.equalsOrLargerThanRole(
													powerInt,
													UserPower.VIP) ? BaseConfig.BG_SINGLE_CHAT_VIP
											: BaseConfig.BG_SINGLE_CHAT_USER;
		} catch (NumberFormatException e) {
			powerInt = BaseConfig.BG_SINGLE_CHAT_USER;
		}

		return powerInt;
	}

	public static String oneTimeEncrypt(String password) {
		// A fixed suffix is appended before hashing, so the stored value depends on both the
		// password and that suffix.
		String pw = password + "SALT_PLACEHOLDER";
		byte[] plainText = pw.getBytes();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e) {
			// If the digest is unavailable the suffixed text itself is returned.
			return pw;
		}

		md.reset();
		md.update(plainText);
		byte[] encodedPassword = md.digest();

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < encodedPassword.length; i++) {
			// Bytes under 16 get a leading "0"; each byte is then written in base 36, e.g. 10
			// gives "0a", 36 gives "10", 255 gives "73", while 16 to 35 give one digit, so the
			// result length depends on the digest.
			if ((encodedPassword[i] & 0xff) < 0x10) {
				sb.append("0");
			}

			sb.append(Long.toString(encodedPassword[i] & 0xff, 36));
		}

		pw = sb.toString();

		return pw;
	}

	/**
	 * Maps an avatar code to an image URL: empty, flagged and system codes get fixed images,
	 * "http" values pass through, "fb." ids become Graph API picture URLs, "g." gives an empty
	 * string, "img." names a file under img/, and other values are decided by whether they parse
	 * as numbers.
	 */
	public static String getAvatarURL(String avatar) {
		String url = "http://files.avatar-host.example/app/";

		try {
			if (avatar == null || avatar.equals("")) {
				url += "img/defaultava.png";
			} else {
				if (avatar.equals("flagged")) {
					url += "img/ava_flagged.png";
				} else if (avatar.equals(Strings.systemAvatar)) {
					url += "img/ava_sys.gif";
				} else if (avatar.startsWith("http")) {
					url = avatar;
				} else if (avatar.startsWith("fb.")) {
					String id = avatar.substring(3, avatar.length());
					url = String.format(
							"https://graph.facebook.com/%s/picture?type=normal",
							id);
				} else if (avatar.startsWith("g.")) {
					url = "";
				} else if (avatar.startsWith("img.")) {
					String filename = avatar.substring(4, avatar.length());
					url += "img/" + filename;
				} else {
					try {
						// Numbers under 1000 are zero-padded to four digits, so "7" gives
						// img/ava0007.png, while "1500" gives user_avatar/1500.png.
						if (Integer.parseInt(avatar) < 1000) {
							url += String.format("img/ava%04d.png",
									Integer.parseInt(avatar));
						} else {
							// avatar id in user_avatar table
							url += "user_avatar/" + avatar + ".png";
						}

					} catch (Exception e) {
						// non-numeric name: an uploaded avatar file
						url += "upload_avatar/" + avatar;
					}

				}
			}
		} catch (Exception e) {
			// NOTHING TO DO
		}

		return url;
	}

	// ///////////////////////////////////////////////////////////////////////
	// DEVICE
	// ///////////////////////////////////////////////////////////////////////

	public static String getDeviceId() {
		// Falls back to the Wi-Fi MAC address only when getIMEI returns "", lowercased with the
		// default locale.
		String imei;
		imei = getIMEI();
		if (imei.equals("")) {
			WifiManager wifiMan = (WifiManager) BaseApp.getInstance()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();

			String macAddr = wifiInf.getMacAddress();

			if (TextUtils.isEmpty(macAddr) || macAddr.length() < 5) {
				macAddr = "";
			}
			imei = macAddr.toLowerCase();
		}
		return imei;
	}

	public static String getIMEI() {
		String s = "";
		try {
			TelephonyManager mngr = (TelephonyManager) BaseApp.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			s = mngr.getDeviceId();

			// Ids shorter than five characters are treated as absent.
			if (TextUtils.isEmpty(s) || s.length() < 5) {
				s = "";
			} else {
				s = s.toLowerCase();
			}

		} catch (Exception e) {
			// Any failure, such as the service call throwing, gives "" so getDeviceId moves on to
			// the MAC address.
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	public static boolean checkIMEI(String imei) {
		boolean ok = true;
		BaseApp baseApp = BaseApp.getInstance();
		// Rejects ids containing "@" or outside 10 to 18 characters; every toast in this file is
		// prefixed with "{close}".
		if (imei.contains("@") || imei.length() < 10 || imei.length() > 18) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_imei_invalid));
			ok = false;
		}
		return ok;
	}

	public static boolean checkPW(String pw, String pw2) {
		boolean ok = false;
		BaseApp baseApp = BaseApp.getInstance();

		// Checks run in order and only the first failing rule is reported: empty, mismatch, then
		// over 20 characters.
		if (pw.equals("")) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_pw_none));
		} else if (!pw.equals(pw2)) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_pw_not_match));
		} else if (pw.length() > 20) { // password may not exceed 20 characters
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_pw_long));
		} else {
			ok = true;
		}
		return ok;
	}

	public static boolean checkDisplayName(String disp) {
		boolean ok = false;
		BaseApp baseApp = BaseApp.getInstance();

		// Rules in order: non-empty, at most 10 characters, no leading space, no reserved words
		// (matched case-insensitively as substrings), then the character check.
		if (disp.equals("")) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_dispname_none));
		} else if (disp.length() > 10) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_dispname_short));
		} else if (disp.startsWith(" ")) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_dispname_start_space));
		} else if (disp.toLowerCase().contains("develop")) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_dispname_no_develop));
		} else if (disp.toLowerCase().contains("renteno")) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_dispname_no_renteno));
		} else if (disp.toLowerCase().contains("admin")) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_dispname_no_admin));
		} else if (disp.toLowerCase().contains("sys")) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.check_dispname_no_sys));
		} else {
			// Returns on the first disallowed character, so only one toast is shown.
			for (char ch : disp.toCharArray()) {
				// only Chinese characters, letters, digits and spaces are allowed
				if (!ChineseUnicodeBlocks.contains(Character.UnicodeBlock
						.of(ch)) && !Character.isLetter(ch) && !Character.isDigit(ch) && !Character.isSpace(ch)) {
					baseApp.toastS("{close}"
							+ baseApp.getString(R.string.check_dispname_char));
					return ok;
				}
			}

			ok = true;
		}

		return ok;
	}

	public static boolean checkEmail(String email, boolean optional) {
		boolean ok = true;
		BaseApp baseApp = BaseApp.getInstance();

		// An empty address passes when optional is true; otherwise it fails with its own message.
		if (email.equals("")) {
			if (!optional) {
				baseApp.toastS("{close}"
						+ baseApp.getString(R.string.check_email_none));
				ok = false;
			}
		} else if (email.length() > 52) {
			baseApp.toastS("{close}"
					+ baseApp.getString(R.string.invalid_email));
			ok = false;
		} else {
			String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(email);
			if (!matcher.matches()) {
				baseApp.toastS("{close}"
						+ baseApp.getString(R.string.invalid_email));
				ok = false;
			}
		}

		return ok;
	}

	public static String getNowShort() {
		Calendar cal = Calendar.getInstance();
		// A new formatter per call, using the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(cal.getTime());
	}

	public static String getDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		return sdf.format(cal.getTime());
	}

	public static String convertStreamToString(java.io.InputStream is) {
		// The "\A" delimiter matches only at the start of input, so the whole stream is read as
		// one token; an empty stream gives "".
		java.util.Scanner s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
	// //////////////////////////////////////////////////////////////////////

	/**
	 * @param fragment
	 *            The fragment.
	 * @return {@link Fragment#isAdded()}
	 */
	public static boolean isAdded(Fragment fragment) {
		return fragment.isAdded();
	}

	public static String get99PlusString(int count) {
		// Counts above 99 are capped, so 100 gives "99+" and 99 gives "99".
		return count > 99 ? "99+" : D.toString(count);
	}

	public static int searchForByteArray(ByteBuffer src, byte[] dest) {
		// should remember the old position
		int oldPos = src.position();

		int matchArrayLength = 0;
		// Uses absolute get(int), so the search starts at the current position and never moves it.
		for (int bigI = src.position(); bigI < src.limit(); bigI++) {

			boolean isMatch = true;
			for (int smallI = 0; smallI < dest.length; smallI++) {
				if (bigI + smallI >= src.limit()) {
					isMatch = false;
					break;
				} else if (src.get(bigI + smallI) != dest[smallI]) {
					isMatch = false;
					break;
				}
			}

			if (isMatch) {
				// the buffer position is left unchanged
				matchArrayLength = bigI + dest.length - oldPos;
				break;
			}
		}

		return matchArrayLength;
	}

	// get character count of sending message,
	// a {...} sequence counts as one character because it is converted to an id
	public static int getEmoStringLength(String emoString) {
		int length = 0;

		final int NORMAL = 0;
		final int ID = 2;

		int state = NORMAL;

		// Two-state scan: plain characters count one each, and a "{...}" run counts once at its
		// closing brace, so "ab{smile}c" has length 4; an unclosed "{" stops counting for the rest
		// of the string.
		for (int i = 0; i < emoString.length(); i++) {
			final char currentChar = emoString.charAt(i);

			switch (state) {
			case NORMAL:
				if (currentChar == '{') {
					state = ID;
					break;
				}
				length++;
				break;
			case ID:
				if (currentChar == '}') {
					state = NORMAL;
					length++;
					break;
				}
				break;
			}
		}

		return length;
	}

	// truncate emoString to at most "length" counted characters
	// ({...} sequences count as one) and append an ellipsis if it was cut
	public static String getTruncatedEmoString(String emoString, int length) {
		int newLength = 0;
		int count = 0;
		final StringBuilder sb = new StringBuilder();

		final int NORMAL = 0;
		final int ID = 2;

		int state = NORMAL;
		int i = 0;

		// Copies characters, braces included, until the counted length reaches the limit, e.g.
		// "ab{x}cd" with limit 3 copies "ab{x}" and stops.
		for (; i < emoString.length() && newLength < length; i++) {
			char currentChar = emoString.charAt(i);

			switch (state) {
			case NORMAL:
				if (currentChar == '{') {
					state = ID;
					count = 0;
					break;
				}
				newLength++;
				break;
			case ID:
				if (currentChar == '}') {
					state = NORMAL;
					newLength++;
					break;
				}

				count++;
				// Only the first 20 id characters are copied; the loop below skips to the closing
				// brace, and only that brace is appended after the switch.
				if (count > 20) {
					// id too long: skip ahead to the closing brace
					i += 1;

					for (; i < emoString.length(); i++) {
						currentChar = emoString.charAt(i);
						if (currentChar == '}') {
							state = NORMAL;
							newLength++;
							break;
						}
					}
				}

				break;
			}

			sb.append(currentChar);
		}

		// Stopping before the end means text was cut, so an ellipsis is added.
		if (i < emoString.length()) {
			sb.append("\u2026");
		}

		return sb.toString();
	}

	/**
	 * Copy text to clipboard list
	 */
	@SuppressLint("NewApi")
	public static void saveToClipboard(Context context, String textToCopy) {
		// Older releases only have the text-only clipboard; newer ones take a labelled ClipData.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(textToCopy);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("user_chat_message", textToCopy);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Converts value in dp to pixels as int
	 */
	public static int getPxFromDp(Context context, int valueInDp) {
		Resources r = context.getResources();
		// The cast truncates, e.g. 3 dp at density 1.5 is 4.5 and returns 4.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, valueInDp, r.getDisplayMetrics());
	}

	public static double toDouble(Object o) {
		// Null or empty-text values give 0; any other text that does not parse throws
		// NumberFormatException.
		return (o == null || String.valueOf(o).length() == 0) ? 0 : Double
				.valueOf(String.valueOf(o));
	}

	//////////////////////////////////////
	// CONVERT
	//////////////////////////////////////

	public static long toLong(String v) throws NumberFormatException {
		// Null or empty gives 0; non-numeric text throws NumberFormatException.
		return (v == null || v.length() == 0) ? 0 : Long.valueOf(v);
	}

	public static long toLong(Long v) throws NumberFormatException {
		return (v == null) ? 0 : Long.valueOf(v);
	}

	public static int toInt(String v) throws NumberFormatException {
		return (v == null || v.length() == 0) ? 0 : Integer.valueOf(v);
	}

	public static int toInt(Object v) throws NumberFormatException {
		// Parses the String.valueOf form, so "12" gives 12 while a Double such as 1.5 throws.
		return (v == null || String.valueOf(v).length() == 0) ? 0 : Integer
				.valueOf(String.valueOf(v));
	}

	public static int toInt(Long l) {
		return (l == null) ? 0 : l.intValue();
	}

	public static int toInt(Double l) {
		// intValue truncates toward zero, so 2.9 gives 2.
		return (l == null) ? 0 : l.intValue();
	}

	public static String toFormattedInt(int i) {
		return intFormatter.format(i);
	}
	
	
	public static String toFormattedIntShort(int i) {
		// Only values above 1000 are shortened, by integer division: 1000 gives "1,000", 1999
		// gives "1k", 1234567 gives "1,234k".
		if(i > 1000){
			int thousands = i / 1000;
			return intFormatter.format(thousands) + "k";
		}
		return intFormatter.format(i);
	}

	public static String toFormattedDouble(double d) {
		return doubleFormatter.format(d);
	}

	public static String toString(Object v) {
		// Null becomes "" and byte arrays are decoded as UTF-8 instead of printed as an array
		// reference.
		if (v == null) {
			return "";
		} else if (v instanceof byte[]) {
			return toUTF8String((byte[]) v);
		}
		return String.valueOf(v);
	}

	public static String toStringOrSet(Object v, String defaultS) {
		if (v != null) {
			return String.valueOf(v);
		} else {
			return defaultS;
		}
	}

	public static String toUTF8String(byte[] b) {
		// Stays null only if UTF-8 is not supported.
		String s = null;
		try {
			s = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static byte[] toUTF8ByteArray(JSONObject json) {
		byte[] bytes;
		try {
			bytes = json.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Falls back to an empty array, so callers always receive an array.
			bytes = new byte[0];
		}
		return bytes;
	}
	
	public static byte[] toUTF8ByteArray(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			bytes = new byte[0];
		}
		return bytes;
	}
	
	public static String getColorString(String content, String color) {
		// Wraps content in an HTML font tag for text rendered as HTML; content is inserted as
		// given.
		return String.format("<font color=\"%s\">%s</font>", color, content);
	}

	public static void setColorShadow(TextView textView, int colorRid) {
		final Context context = textView.getContext();
		// Blur radius 8 with no offset gives a glow around the text.
		textView.setShadowLayer(8, 0, 0, context.getResources().getColor(colorRid));
	}
	
	public static long getUnixTime() {
		// Seconds since the epoch, from milliseconds.
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * Same fallback as getDeviceId() but through the given Context and lowercased with a fixed
	 * English locale.
	 */
	public static String getDeviceId(Context context) {
		String imei;
		imei = getIMEI(context);
		if (imei.equals("")) {
			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();

			String macAddr = wifiInf.getMacAddress();

			if (TextUtils.isEmpty(macAddr) || macAddr.length() < 5) {
				macAddr = "";
			}
			imei = macAddr.toLowerCase(Locale.ENGLISH);
		}
		return imei;
	}
	
	public static String getIMEI(Context context) {
		String s = "";
		TelephonyManager mngr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike getIMEI(), exceptions from the service call are not caught here.
		s = mngr.getDeviceId();

		if (TextUtils.isEmpty(s) || s.length() < 5) {
			s = "";
		} else {
			s = s.toLowerCase(Locale.ENGLISH);
		}
		return s;
	}
	
	public static int getAppVersion(Context context){
		try {
		    PackageInfo packageInfo = context.getPackageManager()
		        .getPackageInfo(context.getPackageName(), 0);
		    return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    // Turns the checked lookup failure into an unchecked one.
		    throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	public static void showAndGone(View shown, View hidden) {
		shown.setVisibility(View.VISIBLE);
		hidden.setVisibility(View.GONE);
	}
	
	public static void hide(View... views) {
		for (View view : views) {
			// INVISIBLE keeps the views' layout space, while gone() removes it.
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	public static void gone(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}
	
	public static void show(View... views) {
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public static void showOnly(View shown, View... views) {
		for (View view : views) {
			// Hiding first and showing last means shown ends visible even if it is also passed in
			// views.
			view.setVisibility(View.GONE);
		}
		shown.setVisibility(View.VISIBLE);
	}

	public static String getTimeString(long time) {
		// Zero or negative times are formatted as the Long.MAX_VALUE date instead of the epoch.
		final long millis = time <= 0 ? Long.MAX_VALUE : time;
		return DateFormat.getDateTimeInstance().format(new Date(millis));
	}
	
	public static CharSequence getRelativeTimeString(long time) {
		// Minute resolution, so differences under a minute are not shown in seconds.
		return DateUtils.getRelativeTimeSpanString(time,
				System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
	}

	public static String getMinusNice(String a, String b) {
		final int numA = toInt(a);
		final int numB = toInt(b);
		// Null or empty inputs count as 0; "10" and "3" give "+7", "3" and "10" give "-7", and
		// equal values give "0" with no sign.
		final int minus = numA - numB;
		return (minus > 0) ? "+" + minus : D.toString(minus);
	}
}
