package app.menu;

import android.content.Context;
import android.webkit.WebView;

/**
 * タブ1つ分のWebView
 */
public class BrowserTab extends WebView {

	/**
	 * Only the context constructor exists, so this view cannot be inflated from XML.
	 */
	public BrowserTab(Context context) {
		super(context);
	}

	/**
	 * JavaScriptの許可（falseで設定に関わらず無効）。タブごとの制限はないので常にtrue
	 */
	public boolean isJavaScriptAllowed() {
		return true;
	}
}
