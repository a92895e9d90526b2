/*
 * Listener passed to WebIconDatabase.requestIconForPageUrl by BookmarkAdapter.getView below API
 * 18. It forwards the URL and icon, with the captured holder and item, to
 * BookmarkAdapter.applyIcon, which ignores a null icon.
 */
package jp.co.telvezo.browser.bookmark;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

// WebIconDatabaseからのアイコン取得結果を受け取るリスナー
class WebIconCallback implements WebIconDatabase.IconListener {
	final ViewHolder holder;
	final BookmarkItem item;
	final BookmarkAdapter adapter;

	WebIconCallback(BookmarkAdapter adapter, ViewHolder holder, BookmarkItem item) {
		this.adapter = adapter;
		this.holder = holder;
		this.item = item;
	}

	@Override
	public void onReceivedIcon(String url, Bitmap icon) {
		BookmarkAdapter.applyIcon(adapter, holder, item, url, icon);
	}
}
