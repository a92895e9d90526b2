/*
 * Listener handed to WebIconStore.loadIcon by BookmarkAdapter.getView. It forwards the received
 * URL and icon, with the row holder and item captured at request time, to
 * BookmarkAdapter.applyIcon.
 */
package jp.co.telvezo.browser.bookmark;

import android.graphics.Bitmap;

import app.browser.store.WebIconListener;

// アイコン取得結果を受け取るリスナー
class FaviconCallback implements WebIconListener {
	final ViewHolder holder;
	final BookmarkItem item;
	final BookmarkAdapter adapter;

	FaviconCallback(BookmarkAdapter adapter, ViewHolder holder, BookmarkItem item) {
		this.adapter = adapter;
		this.holder = holder;
		this.item = item;
	}

	@Override
	public void onReceivedIcon(String url, Bitmap icon) {
		BookmarkAdapter.applyIcon(adapter, holder, item, url, icon);
	}
}
