/*
 * Handles the confirm button for deleting every checked row of the activity's bookmark list. Each
 * checked position is mapped to its adapter item, and that item's tree is deleted by id. A success
 * toast appears only if every deletion succeeded. Selection mode is then exited and the dialog
 * dismissed, even when there are no checked positions.
 */
package jp.co.telvezo.browser.bookmark;

import android.app.Dialog;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

// 選択中の項目を削除する処理
class DeleteSelectedClickListener implements View.OnClickListener {
	final BookmarksViewActivity activity;
	final Dialog dialog;


	DeleteSelectedClickListener(BookmarksViewActivity _activity, Dialog _dialog) {
		activity = _activity; dialog = _dialog;
	}

	@Override
	public void onClick(View view_) {
		// ダイアログの削除ボタンをクリックされたときの処理
		int string_id = -1;
		// Keys are list positions and values say whether each is checked, so entries whose value
		// is false are skipped.
		SparseBooleanArray positions = BookmarksViewActivity.getBookmarkList(activity).getCheckedItemPositions();

		if (positions != null) {
			boolean allDeleted = true;

			for(int i=0; i < positions.size(); i++) {
				if(positions.valueAt(i)) {
					BookmarkItem item = ((BookmarkItem)BookmarksViewActivity.getAdapter(activity).getItem(positions.keyAt(i)));
					// The &= keeps allDeleted false once any deletion fails, but the loop still
					// tries the remaining items. For example, with three checked items where the
					// second fails, all three are attempted and no toast is shown.
					allDeleted &= BookmarksViewActivity.deleteBookmarkTree(activity, activity.getApplicationContext(), activity.getContentResolver(), item.getId());
				}
			}
			if (allDeleted) {
				string_id = R.string.delete_complete;
				if (FilterUtils.isApi31OrLater()) {
					string_id = R.string.delete_complete_android12plus;
				}
				Toast.makeText(activity.getApplicationContext(), string_id, Toast.LENGTH_LONG).show();
			}
		}
		// 選択モード解除
		BookmarksViewActivity.exitDeleteModeStatic(activity);
		dialog.dismiss();
	}

}
