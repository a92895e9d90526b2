/*
 * Runnable that scrolls the given HorizontalScrollView fully to its right end. The activity
 * argument is accepted but not kept.
 */
package jp.co.telvezo.browser.bookmark;

import android.view.View;
import android.widget.HorizontalScrollView;

// HorizontalScrollViewを右端までスクロールする処理
class ScrollToEndTask implements Runnable {

	@Override
	public void run() {
		// 最後尾の表示
		scrollView.fullScroll(View.FOCUS_RIGHT);
	}

	ScrollToEndTask(BookmarksViewActivity activity, HorizontalScrollView _scrollView) {
		scrollView = _scrollView;
	}
	final HorizontalScrollView scrollView;
}
