/*
 * Runs as a Runnable. It reads bookmark fields from the Message's data bundle and then updates an
 * existing row or inserts a new one through the BookmarksContract content URI, depending on
 * AddBookmarkPage.isEditMode. The outcome is written to the Message's arg1 as 1 or 0, and the
 * Message is then sent to its target, so the Message must have a target handler. Each path catches
 * IllegalStateException and reports failure.
 */
package jp.co.telvezo.browser.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import app.links.AppLog;
import app.browser.store.BookmarksContract;

/**
 * ブックマークをDBへ書き込む処理
 */
class BookmarkSaver implements Runnable {
    final AddBookmarkPage page;
// メソッド
    /** コンストラクタ */
    public BookmarkSaver(AddBookmarkPage _page, Message msg_) {
        page = _page;
        message = msg_;
    }

    /** DBへ書き込む */
    @Override
	public void run() {
        boolean result = false;

        // Messageからデータを取り出す.
        Bundle extra = message.getData();
        // A missing key comes back from the Bundle as 0 or null, so a missing "_id" makes the
        // update look for row 0.
        long bookmarkID = extra.getLong("_id");
        String title = extra.getString("title");
        String url = extra.getString("url");
        int folder = extra.getInt("folder");
        long parent = extra.getLong("parent");

        // The update runs only if a row with this id exists. Without one, result stays false.
        if (AddBookmarkPage.isEditMode(page)) { // DB更新モード
            int rows = 0;

            ContentValues values = new ContentValues();
            Cursor c = null;
            try {
                // URLを比較(現在登録されてるものとユーザが入力したものが異なる場合は訪問回数他を初期化)
                c = page.getContentResolver().query(BookmarksContract.contentUri, new String[] {
                        "url"
                }, "_id=?", new String[] {
                        String.valueOf(bookmarkID)
                }, null);
                // 登録済みの行が無い場合は更新しない
                if (c != null && c.moveToFirst()) {
                    // The URL is replaced only when it is non-empty and differs from the stored
                    // one. In that case created resets to now, visited and date drop to 0, and
                    // favicon is cleared. For example, stored "a" and input "b" writes all six of
                    // those columns plus title and parent, while input "a" writes only title and
                    // parent.
                    if (url != null && !url.isEmpty()) {
                        // 登録されているURLとユーザ指定のURLを比較
                        String dbUrl = c.getString(c.getColumnIndex("url"));
                        if (!url.equals(dbUrl)) {
                            long now = System.currentTimeMillis();
                            // ユーザが異なるURLを登録するので訪問回数他を初期化
                            values.put("url", url);
                            values.put("created", now);
                            values.put("visited", 0);
                            values.put("date", 0);
                            values.putNull("favicon");
                        }
                    }

                    values.put("title", title);
                    values.put("parent", parent);

                    // Any returned count other than -1 is reported as success, including 0.
                    rows = page.getContentResolver().update(BookmarksContract.contentUri, values,
                            "_id=?", new String[] {
                                String.valueOf(bookmarkID)
                            });
                    if (-1 == rows) {
                        AppLog.logDebug("AddBookmarkPage", "update failed Where=_id='" + bookmarkID + "'");
                    } else {
                        result = true;
                    }
                }
            } catch (IllegalStateException e) {
                AppLog.logDebug("AddBookmarkPage", "illegalStateException Where=url='" + url + "'");
                e.printStackTrace();
                // A resolver IllegalStateException is logged and reported as failure to the
                // receiver.
                result = false;
            } finally {
                // The cursor is closed on every exit from the update path, including after a
                // caught exception.
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        } else { // 新規登録モード
            // タイトルが空の場合は登録しない
            if (!title.isEmpty()) {
                // A parent below 1 is stored as 1. For example, 0 or -1 becomes 1. An empty title
                // skips the insert entirely, so result stays false.
                if (parent < 1) {
                    parent = 1;
                }
                // The same millisecond value serves as both the row's _id and its created time.
                long uid = System.currentTimeMillis();

                ContentValues values = new ContentValues();
                try {
                    values.put("_id", uid);
                    values.put("title", title);
                    values.put("url", url);
                    values.put("folder", folder);
                    values.put("parent", parent);
                    values.put("created", uid);
                    values.put("visited", 0);
                    values.put("date", 0);

                    Uri uri = page.getContentResolver().insert(BookmarksContract.contentUri,
                            values);
                    // A null URI from insert means the provider added nothing, so it is logged and
                    // left as failure.
                    if (uri != null) {
                        result = true;
                    } else {
                        AppLog.logDebug("AddBookmarkPage", "insert failed");
                    }
                } catch (IllegalStateException e) {
                    AppLog.logDebug("AddBookmarkPage", "url=" + url);
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        // The receiver reads arg1, where 1 means saved and 0 means not saved.
        message.arg1 = ((result) ? 1 : 0);
        // 処理結果を返却
        message.sendToTarget(); // Messageを送信する.
    }
// フィールド
    private Message message = null; // 受け取ったメッセージ
}
