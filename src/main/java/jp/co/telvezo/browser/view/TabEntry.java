package jp.co.telvezo.browser.view;

/**
 * タブの情報
 * 
 * 
 */
class TabEntry {
	/** タブID タブを一意にするID */
	public final int tabId;
	/** 表示URL */
	public final String url;
	/** 表示ポジション */
	public final int position;

	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 * @param tabId
	 * @param url
	 * @param position
	 */
	public TabEntry(BrowserWebViewClient owner, int tabId, String url,
			int position) {
		// The owner argument is not stored.
		this.tabId = tabId;
		this.url = url;
		this.position = position;
	}
}
