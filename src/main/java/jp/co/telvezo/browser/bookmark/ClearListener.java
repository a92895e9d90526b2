/*
 * Handles a dialog button by ignoring which button was pressed and leaving selection mode through
 * BookmarksViewActivity.exitDeleteModeStatic.
 */
package jp.co.telvezo.browser.bookmark;

import android.content.DialogInterface;

// ダイアログのボタンで選択モードを解除する処理
class ClearListener implements DialogInterface.OnClickListener {
	final BookmarksViewActivity activity;
	ClearListener(BookmarksViewActivity _activity){activity = _activity;}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BookmarksViewActivity.exitDeleteModeStatic(activity);
	}

}
