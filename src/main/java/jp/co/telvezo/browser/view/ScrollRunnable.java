/*
 * Scrolls the tab group's scroll view when run, either fully in the given direction or to the
 * position the tab manager reports.
 */
package jp.co.telvezo.browser.view;

import android.graphics.Point;
import android.view.View;

/**
 * スクロール用ランナー
 * 
 * 
 */
class ScrollRunnable implements Runnable {
	/** タブグループ */
	final BrowserTabGroup tabGroup;
	/** 対象のビュー */
	final View view;
	/** スクロール方向 */
	final int direction;

	/**
	 * コンストラクタ
	 * 
	 * @param tabGroup
	 * @param view
	 * @param direction
	 */
	ScrollRunnable(BrowserTabGroup tabGroup, View view, int direction) {
		this.tabGroup = tabGroup;
		this.view = view;
		this.direction = direction;

	}

	@Override
	public void run() {
		// A null view or a missing tab manager falls back to fullScroll, and otherwise the saved
		// point is restored with scrollTo.
		if (view == null) {
			BrowserTabGroup.scrollViewOf(tabGroup).fullScroll(direction);
		} else if (BrowserTabGroup.tabManagerOf(tabGroup) == null) {
			BrowserTabGroup.scrollViewOf(tabGroup).fullScroll(direction);
		} else {
			Point point = BrowserTabGroup.tabManagerOf(tabGroup).getScrollPosition();
			BrowserTabGroup.scrollViewOf(tabGroup).scrollTo(point.x, point.y);
		}
	}
}
