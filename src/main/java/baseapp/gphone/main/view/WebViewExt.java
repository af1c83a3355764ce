package baseapp.gphone.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for the avatar and emoticon asset pages, which call their handler as AppBridge.
 */
public class WebViewExt extends WebView {

	public WebViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The handler, if not null, is reachable from the page's JavaScript as AppBridge.
	 */
	public void loadJSandURL(Object jsHandler, String url) {
		// JavaScript must be on before loading, both for the page's own script and for later
		// "javascript:" URLs.
		getSettings().setJavaScriptEnabled(true);
		if (jsHandler != null) {
			// Registered before loadUrl, because an injected object appears only from the next
			// page load on.
			addJavascriptInterface(jsHandler, "AppBridge");
		}
		loadUrl(url);
	}
}
