package app.menu;

/**
 * アドレスバーの入力をBrowserActivityへ渡すリスナー（UrlInputViewから呼ばれる）
 */
public interface BrowserUiListener {

	/**
	 * UrlInputView passes null for title and uuid, so implementations must accept nulls.
	 */
	void loadUrlFromSearch(String url, String title, String uuid);
}
