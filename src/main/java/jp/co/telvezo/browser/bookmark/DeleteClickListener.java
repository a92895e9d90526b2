/*
 * Handles a delete button in a dialog for a single bookmark. It deletes the tree rooted at the id
 * stored under "id" in the bundle and then dismisses the dialog. On success it shows a long toast,
 * using the Android 12 variant of the message on API 31 or later.
 */
package jp.co.telvezo.browser.bookmark;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

// 削除ボタンの処理
class DeleteClickListener implements View.OnClickListener {
	final BookmarksViewActivity activity;
	final Bundle bundle;
	final Dialog dialog;

	DeleteClickListener(BookmarksViewActivity _activity, Bundle _bundle, Dialog _dialog) {
		activity = _activity; bundle = _bundle; dialog = _dialog;
	}
	@Override
	public void onClick(View view_) {
		boolean deleted = BookmarksViewActivity.deleteBookmarkTree(activity, activity.getApplicationContext(), activity.getContentResolver(), bundle.getLong("id"));
		// The dialog closes whether or not the deletion worked, and a failure shows no toast.
		dialog.dismiss();
		if (deleted) {
			int string_id = R.string.delete_complete;
			if (FilterUtils.isApi31OrLater()) {
				string_id = R.string.delete_complete_android12plus;
			}
			Toast.makeText(activity.getApplicationContext(), string_id, Toast.LENGTH_LONG).show();
		}
	}

}
