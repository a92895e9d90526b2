/*
 * Handles a click on one of the folder title views in the activity's scroll container. Clicking
 * the folder already shown does nothing. Otherwise every title view at or after the clicked view's
 * index is removed and the tag counter is lowered to match, before the clicked folder is loaded
 * with its title.
 */
package jp.co.telvezo.browser.bookmark;

import android.view.View;

import app.links.AppLog;

// フォルダタイトルのクリック処理
class FolderClickListener implements View.OnClickListener {
	final BookmarksViewActivity activity;
		public FolderClickListener(BookmarksViewActivity _activity, long id, String titleStr){
			activity = _activity;
			bookmarkId = id;
			title = titleStr;
		}
		private long bookmarkId;
		// フォルダタイトル名
		private String title;

		@Override
		public void onClick(View view){
			if(BookmarksViewActivity.getCurrentFolderId(activity) == bookmarkId){
				return;
			}

			// The view's Integer tag is its index in the container. A missing or non-Integer tag
			// leaves position at -1, so the loop removes every title view.
			int position = -1;
			Object tag = view.getTag();
			if( tag instanceof Integer ){
				position = (Integer)tag;
			}else{
				AppLog.logDebug("BookmarksViewActivity", "Tag is not Integer!!");
			}

			// 現在更新する前のタグの数がクリックされたタイトル位置以上の場合、上位のレイアウトを削除する必要がある
			while(BookmarksViewActivity.getTagCounter(activity) > position){
				// フォルダタイトルレイアウトを削除
				BookmarksViewActivity.getScrollContainer(activity).removeViewAt(BookmarksViewActivity.getTagCounter(activity) - 1);
				// タグカウンタを更新
				BookmarksViewActivity.setTagCounter(activity, BookmarksViewActivity.getTagCounter(activity) - 1);
			}

			BookmarksViewActivity.loadFolderStatic(activity, bookmarkId, title);
		}
	}
