/*
 * Turns chat text with brace-delimited emo tags and system tags into HTML or Spanned text with
 * inline images, and serves emo bitmaps from a shared soft-value cache. Images whose source starts
 * with "s" come from getEmoAsync, which returns a cached default at once and starts a background
 * download. When the download stores the real bitmap, the task posts an event whose handler calls
 * the listener, which refreshes the chat room and private chat adapters so their rows redraw.
 * Other emo sources are read from the app assets under "emo/". init() must run first so that
 * getInstance() finds the instance and the post-download handler is registered.
 */
package baseapp.gphone.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.InputStream;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.view.MainView;
import baseapp.gphone.main.view.chat.ChatRoomView;
import baseapp.gphone.main.view.chat.PrivateChatContentView;

public class EmoDepot {
	private BaseApp baseApp;
	/**
	 * Static, so every instance and every download task share it; soft values may be dropped under
	 * memory pressure and are then rebuilt on the next lookup.
	 */
	private static SoftHashMap<String, Bitmap> emoCache_ = new SoftHashMap<String, Bitmap>();
	
	/**
	 * Makes both chat lists redraw, so rows that showed the default image pick up the downloaded
	 * bitmap.
	 */
	public EmoDownloadListener emoDownloadListener_ = new EmoDownloadListener() {
		@Override
		public void onEmoDownloaded() {
			ChatRoomView.getInstance().chatRoomChatListAdapter_.notifyDataSetChanged();
			PrivateChatContentView.getInstance().privateChatContentAdapter_.notifyDataSetChanged();
		}
	};
	
	public static EmoDepot getInstance() {
		return (EmoDepot)SingletonMap.getInstance().get(EmoDepot.class);
	}
	
	public static void init() {
		final EmoDepot instance = new EmoDepot();
		SingletonMap.getInstance().set(instance);
		registerHandlerEvents();
	}
	
	public EmoDepot() {
		// Registered per instance, so each constructed EmoDepot adds its own low-memory handler.
		HandlerEventRegistry.addHandler(EventDict.ActivityOnLowMemory,new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				onLowMemory();
			}
		});
		baseApp = BaseApp.getInstance();
	}
	
	/**
	 * Given a emo ID, find bitmap from the emo cache. If not found, use the default image and start a downloader.
	 */
	public Bitmap getEmoAsync(String id) {
		Bitmap ret = emoCache_.get(id);
		// On a miss the id is mapped to the default image right away. Later lookups of the same id
		// return that image without starting another download, until the real bitmap replaces it
		// or the cache drops the entry.
		if (ret == null) {
			ret = emoCache_.get("defaultemo");
			// The default is decoded from the sys_clock drawable and rounded once, then kept under
			// the key "defaultemo".
			if (ret == null) { 
				//not found
				emoCache_.put("defaultemo", ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(baseApp.getResources(), R.drawable.sys_clock), 5));
				ret = emoCache_.get("defaultemo");
			} 
			emoCache_.put(id, ret);
			
			//Start downloader
			new DownloadAndUpdateEmoTask(id, emoDownloadListener_).execute();
		}
		return ret;
		
	}
	
	/**
	 * Called once from init(); the handler casts the event data to EmoDownloadListener, which is
	 * what onProgressUpdate passes.
	 */
	private static void registerHandlerEvents() {
		//onPostExecute
		HandlerEventRegistry.addHandler(EventDict.DownloadAndUpdateEmoTaskOnPostExecute, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				((EmoDownloadListener)data).onEmoDownloaded();
			}
		});
	}
	
	/**
	 * Downloads one emo by id, replaces its cache entry and hands the listener to the UI thread
	 * through publishProgress.
	 */
	public class DownloadAndUpdateEmoTask extends AsyncTask<Object, Object, Object> {
		String emoId;
		EmoDownloadListener emoDownloadListener;
		
		public DownloadAndUpdateEmoTask(String id, EmoDownloadListener l) {
			emoId = id;
			emoDownloadListener = l;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// Runs on the UI thread after publishProgress, so the listener's adapter refresh
			// happens there even though the event name says onPostExecute.
			HandlerEventInvoker.execute(EventDict.DownloadAndUpdateEmoTaskOnPostExecute, this, emoDownloadListener);
		}
		
		@Override
		public Object doInBackground(Object... params) {
			// The URL is the fixed emo path followed by the id as given. A null bitmap leaves the
			// default image cached and sends no refresh.
			Bitmap bmp = ImageHelper.getRoundedCornerBitmap(BmpDownloader.downloadImg("http://assets.example/renteno/emo/" + emoId), 5);
			if (bmp != null) {
				emoCache_.put(emoId, bmp);
				publishProgress();
			}
			return null;
		}
	}
	
	
	/**
	 * Replaces emo tags with html img tags, at most five of them.
	 */
	public String convertEmoToHtml(String emoString, String power) {
		// The scan has three states. In state 0 it copies escaped text. In state 1 it has just
		// seen '{' and checks the tag letter. In state 2 it copies the tag body into the img src
		// until '}'. For example, "hi{e12}" yields hi<img class=img_emo src="emo/e12" />.
		StringBuilder htmlStringBuilder = new StringBuilder();
		
		int state = 0;
		int emoCounter = 0;
		int maxAllowableEmoNum = 5;
		
		// After five emos the rest of the input is copied as escaped text, so a sixth tag stays
		// literal.
		for (int i=0; i<emoString.length(); i++) {
			// reached emo limitation, stop
			if (emoCounter >= maxAllowableEmoNum) {
				// copy the remaining string
				htmlStringBuilder.append(TextUtils.htmlEncode(emoString.substring(i, emoString.length())));
				break;
			}
			
			char c = emoString.charAt(i);
			if (state == 0) {
				if (c == '{') {
					state = 1;
				} else {
					htmlStringBuilder.append(TextUtils.htmlEncode(String.valueOf(c)));
				}
				
			} else if (state == 1) {
				// 'v' tags need VIP power or higher, and power is parsed only when c is 'v'. For
				// any other letter, the brace and the letter are written back as text, so "{x"
				// stays "{x".
				if (c == 'e' || (c == 'v' && UserPower.equalsOrLargerThanRole(Integer.parseInt(power), UserPower.VIP) )) {
					//emo
					state = 2;
					htmlStringBuilder.append("<img class=img_emo src=\"emo/");
					htmlStringBuilder.append(c);
					
				} else {
					state = 0;
					htmlStringBuilder.append('{');
					htmlStringBuilder.append(TextUtils.htmlEncode(String.valueOf(c)));
				}
			} else if(state == 2) {
				if (c == '}') {
					state = 0;
					htmlStringBuilder.append("\" />");
					emoCounter++;
				} else {
					htmlStringBuilder.append(TextUtils.htmlEncode(String.valueOf(c)));
				}
			}
		} //for
		// Closes a tag left open at the end of the input: a trailing '{' is restored and an open
		// img is closed, so "{e5" still gives an img with src emo/e5.
		if (state == 1) htmlStringBuilder.append('{');
		else if (state == 2) htmlStringBuilder.append("\" />");
		return htmlStringBuilder.toString();
	}
	
	/**
	 * Replaces emo tags with images, at most five of them, in the style of the sender's power.
	 */
	public Spanned convertEmoToSpanned(String power, String emoString) {
		StringBuilder htmlStringBuilder = new StringBuilder();
		
		int state = 0;
		int emoCounter = 0;
		int maxAllowableEmoNum = 5;
		
		for (int i=0; i<emoString.length(); i++) {
			// reached emo limitation, stop
			if (emoCounter >= maxAllowableEmoNum) {
				// copy the remaining string
				htmlStringBuilder.append(TextUtils.htmlEncode(emoString.substring(i, emoString.length())));
				break;
			}
			
			char c = emoString.charAt(i);
			if (state == 0) {
				if (c == '{') {
					state = 1;
				} else {
					htmlStringBuilder.append(TextUtils.htmlEncode(String.valueOf(c)));
				}
				
			} else if (state == 1) {
				// Also accepts 'g', and accepts 's' alongside 'v' for VIP and above. The src is
				// the tag text itself, such as "s7", which chatImageGetter_ resolves.
				if (c == 'e' || c == 'g' || 
						( (c == 'v' || c == 's') 
								&& UserPower.equalsOrLargerThanRole(Integer.parseInt(power), UserPower.VIP) )) {
					//emo
					state = 2;
					htmlStringBuilder.append("<img src=\"");
					htmlStringBuilder.append(c);
					
				} else {
					state = 0;
					htmlStringBuilder.append('{');
					htmlStringBuilder.append(TextUtils.htmlEncode(String.valueOf(c)));
				}
			} else if(state == 2) {
				if (c == '}') {
					state = 0;
					htmlStringBuilder.append("\" />");
					emoCounter++;
				} else {
					htmlStringBuilder.append(TextUtils.htmlEncode(String.valueOf(c)));
				}
			}
		}
		if (state == 1) htmlStringBuilder.append('{');
		else if (state == 2) htmlStringBuilder.append("\" />");
		
		// power is parsed here in every case, so a non-numeric power throws NumberFormatException.
		// styleContent wraps the HTML before Html.fromHtml resolves each img through
		// chatImageGetter_.
		return Html.fromHtml(UserPower.styleContent(Integer.parseInt(power), htmlStringBuilder.toString()), chatImageGetter_, null);
	}
	
	public Spanned getSysImageString(String txt) {
		// Plain string replacement. Each source is an R.drawable field name looked up by
		// sysImageGetter_, and the icons in this group get a trailing space.
		txt = txt.replace("{check}", "<img src=sys_check> ");
		txt = txt.replace("{clock}",  "<img src=sys_clock> ");
		txt = txt.replace("{close}", "<img src=sys_close> ");
		txt = txt.replace("{email}",  "<img src=sys_email> ");
		txt = txt.replace("{info}",  "<img src=sys_info> ");
		txt = txt.replace("{score}", "<img src=icon_score> ");
		txt = txt.replace("{pop}", "<img src=icon_popularity> ");
		txt = txt.replace("{coin}",  "<img src=icon_coin> ");
		txt = txt.replace("{speaker}", "<img src=sys_speaker> ");
		txt = txt.replace("{rank}",  "<img src=icon_rank> ");
		
		// A tag such as "{chess_kingb}" does not contain "{chess_king}" as a substring, because
		// the 'b' comes before '}', so the order of these replacements does not matter.
		txt = txt.replace("{chess_king}", 		"<img src=white_king>");
		txt = txt.replace("{chess_queen}", 		"<img src=white_queen>");
		txt = txt.replace("{chess_castle}", 	"<img src=white_castle>");
		txt = txt.replace("{chess_bishop}", 	"<img src=white_bishop>");
		txt = txt.replace("{chess_knight}", 	"<img src=white_knight>");
		txt = txt.replace("{chess_pone}", 		"<img src=white_pone>");
		
		txt = txt.replace("{chess_kingb}", 		"<img src=black_king>");
		txt = txt.replace("{chess_queenb}", 	"<img src=black_queen>");
		txt = txt.replace("{chess_castleb}", 	"<img src=black_castle>");
		txt = txt.replace("{chess_bishopb}", 	"<img src=black_bishop>");
		txt = txt.replace("{chess_knightb}", 	"<img src=black_knight>");
		txt = txt.replace("{chess_poneb}", 		"<img src=black_pone>");
		
		return htmlImgSys(txt);
	}
	
	/**
	 * Clear the image cache
	 */
	public void onLowMemory() {
		// Drops both downloaded and default bitmaps; the next getEmoAsync call rebuilds the
		// default and downloads again.
		emoCache_.clear();
	}
	
	
	private Spanned htmlImgSys(String s) {
		return Html.fromHtml(s, sysImageGetter_, null);
	}
	
	private Html.ImageGetter sysImageGetter_ = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			try {
				// Resolves the source by reflection on R.drawable field names; an unknown name
				// throws, and the catch makes this getter return null.
				d = baseApp.getResources().getDrawable(R.drawable.class.getField(source).getInt(null));
				// Icons are 21 dp square when the main view is at least 480 px tall, and 14 dp
				// otherwise.
				if (MainView.getInstance().view.getHeight() >= 480) {
					d.setBounds(0, 0, D.getPxFromDp(baseApp, 21), D.getPxFromDp(baseApp, 21));
				} else {
					d.setBounds(0, 0, D.getPxFromDp(baseApp, 14), D.getPxFromDp(baseApp, 14));
				}
			} catch (Exception e) {
				d = null;
			}
			return d;
		}
	};
	
	//--------------h t m l   s t u f f-------------------------
	
	private Html.ImageGetter chatImageGetter_ = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			
			try {
				// Sources starting with "s" come from the download cache; any other source is an
				// asset file, so "e12" opens assets "emo/e12".
				if(source.startsWith("s")) {
					d = new BitmapDrawable(getEmoAsync(source) );
				} else {
					InputStream in = baseApp.getAssets().open("emo/" + source);
					d = Drawable.createFromStream(in, null);
					in.close();
				}

				// Here the threshold is strictly greater than 480, choosing between 28 dp and 20
				// dp.
				if (MainView.getInstance().view.getHeight() > 480) {
					d.setBounds(0, 0, D.getPxFromDp(baseApp, 28), D.getPxFromDp(baseApp, 28));
				} else {
					d.setBounds(0, 0, D.getPxFromDp(baseApp, 20), D.getPxFromDp(baseApp, 20));
				}
			} catch (Exception e) {
				// Any exception in lookup, decoding or sizing yields null instead of propagating.
				d = null;
			}
			return d;
		}
	};
	
}
