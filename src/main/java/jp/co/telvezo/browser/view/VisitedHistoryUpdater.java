/*
 * Records a page visit off the UI thread, with params[0] as the URL and params[1] as the title. It
 * raises the visit count and date of a matching history row or inserts a new row. It then raises
 * the count of every bookmark whose URL equals the trimmed URL exactly.
 */
package jp.co.telvezo.browser.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import app.browser.store.BookmarksContract;
import app.browser.store.HistoryContract;
import urlfilter.UrlFilter;

/**
 * 閲覧履歴とブックマークの訪問回数を更新するタスク
 */
class VisitedHistoryUpdater extends AsyncTask<String, Void, Void> {
	/**
	 * Null only if the constructor got null, in which case the task does nothing.
	 */
	private ContentResolver resolver = null;

	private Cursor queryHistory(final ContentResolver provider, String url) {
		StringBuilder sb = null;

		// スキーム、wwwを外して検索条件を追加
		boolean isHttps = false;

		if (url.startsWith("http://")) {
			url = url.substring(7);
		} else if (url.startsWith("https://")) {
			url = url.substring(8);
			isHttps = true;
		}

		if (url.startsWith("www.")) {
			url = url.substring(4);
		}

		if (isHttps) {
			// 条件 url = 'https://xxx' || url = 'https://www.xxx'
			sb = new StringBuilder();

			sb.append("url = ");
			// Each candidate is quoted, with its quotes escaped, by appendEscapedSQLString.
			DatabaseUtils.appendEscapedSQLString(sb, "https://" + url);
			sb.append(" OR url = ");
			DatabaseUtils.appendEscapedSQLString(sb, "https://www." + url);
		} else {
			// 条件 url = 'xxx' || url = 'www.xxx' || url = 'http://xxx' || url=
			// 'http://www.xxx'
			sb = new StringBuilder();
			sb.append("url = ");
			DatabaseUtils.appendEscapedSQLString(sb, url);
			sb.append(" OR url = ");
			DatabaseUtils.appendEscapedSQLString(sb, "www." + url);
			sb.append(" OR url = ");
			DatabaseUtils.appendEscapedSQLString(sb, "http://" + url);
			sb.append(" OR url = ");
			DatabaseUtils.appendEscapedSQLString(sb, "http://" + "www." + url);

		}

		return provider.query(HistoryContract.contentUri, new String[] { "_id",
				"visited" }, sb.toString(), null, null);
	}

	@Override
	protected Void doInBackground(String... params) {
		if (resolver == null) {
			return null;
		}

		Cursor c = null;
		if (params[0] == null) {
			return null;
		}
		// remove whitespace from front and end.
		params[0] = params[0].trim();
		if (params[1] != null) {
			params[1] = params[1].trim();
		}
		synchronized (this) {
			try {

				Long now = System.currentTimeMillis();
				ContentValues values = new ContentValues();

				c = queryHistory(resolver, params[0]);
				// A null cursor or the forbidden-page URL leaves history untouched, but the
				// bookmark step still runs.
				if (c != null
						&& !params[0].equals(UrlFilter.getInstance()
								.getForbiddenPageUrl())) {
					// Only the first matching row is updated, even when several spellings of the
					// URL are stored.
					if (c.moveToFirst()) {
						int visitCount = c.getInt(c.getColumnIndex("visited"));
						visitCount += 1;
						values.put("visited", Integer.valueOf(visitCount));
						values.put("date", now);
						String selection = "_id = '"
								+ c.getLong(c.getColumnIndex("_id")) + "'";
						resolver.update(HistoryContract.contentUri, values,
								selection, null);
					} else {
						// New rows start at one visit, and the title is null if params[1] was
						// null.
						values.put("url", params[0]);
						values.put("visited", Integer.valueOf(1));
						values.put("date", now);
						values.put("title", params[1]);
						values.put("created", Integer.valueOf(0));
						values.put("user_entered", Integer.valueOf(0));
						resolver.insert(HistoryContract.contentUri, values);
					}
				}
				if (c != null) {
					c.close();
					c = null;
				}

				// Bookmarksに遷移したという情報を登録
				c = resolver.query(BookmarksContract.contentUri, null,
						"url = ? ", new String[] { params[0] }, null);
				if (c != null) {
					// 同一のurlを持つブックマークが複数存在する可能性あり
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						long bid = c.getLong(c.getColumnIndex("_id"));
						int visited = c.getInt(c.getColumnIndex("visited"));
						// values still holds the history fields, so it is cleared before each
						// bookmark update.
						values.clear();
						values.put("visited", Integer.valueOf(visited + 1));
						values.put("date", now);
						resolver.update(BookmarksContract.contentUri, values,
								"_id = ? ", new String[] { Long.toString(bid) });
					}
				}

			} finally {
				// Closes whichever cursor is still open if a query or update throws.
				if (c != null) {
					c.close();
				}
			}
		}
		return null;
	}

	/**
	 * Constructor
	 * 
	 * @param browser
	 * @param resolver
	 */
	public VisitedHistoryUpdater(BrowserWebViewClient browser,
			ContentResolver resolver) {
		this.resolver = resolver;

	}
}
