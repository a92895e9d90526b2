/*
 * Lets the user drag the tab-list view vertically and, on release, snaps it to the hidden or the
 * shown state and records that state on the tab group. The height read at construction bounds the
 * drag and sets the snap threshold. lastY keeps the previous event's screen Y, so each move
 * applies only the change since then.
 */
package jp.co.telvezo.browser.view;

import android.view.MotionEvent;
import android.view.View;
import app.links.AppLog;

/**
 * タブ選択画面のタッチリスナー
 * 
 * 
 */
class TabDragTouchListener implements View.OnTouchListener {
	/** タブグループ */
	final BrowserTabGroup tabGroup;
	/** 前回のy座標 */
	private int lastY = 0;
	/** 中央 */
	private int midpoint = 0;
	/** 高さ */
	private int height = 0;
	/** ドラッグするビュー */
	private View dragView;

	/**
	 * コンストラクタ
	 * 
	 * @param tabGroup
	 * @param dragView
	 */
	public TabDragTouchListener(BrowserTabGroup tabGroup, View dragView) {
		this.tabGroup = tabGroup;
		this.dragView = dragView;

		this.height = dragView.getHeight();
		this.midpoint = height / 2;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AppLog.logDebug("onToucc", "called");

		int eventY = (int) event.getRawY();
		// Raw screen Y keeps the deltas steady while the view under the finger moves.
		event.setLocation(0, eventY);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragView.setY(-height);
			if (BrowserTabGroup.toolbarHiddenOf(tabGroup)) {
				dragView.setTop(height);
			} else {
				dragView.setTop(0);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Clamped to 0..height, so with height 200, a top of 150 and an 80px move down gives
			// 230, which is stored as 200.
			int newY = dragView.getTop() + (eventY - lastY);

			if (newY > height) {
				newY = height;
			} else if (newY < 0) {
				newY = 0;
			}

			dragView.layout(0, newY, dragView.getWidth(), newY
					+ dragView.getHeight());
			break;
		case MotionEvent.ACTION_UP:
			int y = dragView.getTop();

			// Past the midpoint (height / 2, so 100 for height 200) the list hides, and otherwise
			// it shows.
			if (midpoint < y) {
				// タブ一覧を隠す
				BrowserTabGroup.setToolbarHidden(tabGroup, true);
				dragView.layout(0, height, dragView.getWidth(), height * 2);
				dragView.setTop(0);
				dragView.setY(0);
			} else {
				// タブ一覧を表示する
				BrowserTabGroup.setToolbarHidden(tabGroup, false);
				dragView.layout(0, 0, dragView.getWidth(), dragView.getHeight());
				dragView.setY(-height);
				dragView.setTop(0);

				if (BrowserTabGroup.listenerOf(tabGroup) != null) {
					// The completion listener fires once and is then cleared.
					BrowserTabGroup.listenerOf(tabGroup).onComplete();
					BrowserTabGroup.clearListener(tabGroup, null);

				}
			}

			break;
		}

		lastY = eventY;

		return true;
	}
}
