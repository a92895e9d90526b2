package app.menu;

/**
 * ページ読み込みのイベントをBrowserActivityへ通知するリスナー（BrowserWebViewClientから呼ばれる）
 */
public interface BrowserEventListener {

	/**
	 * Called with true when a page starts loading and false when it finishes.
	 */
	void updateTabState(String url, boolean loading);

	void setAddressBarUrl(String url);
}
