/*
 * Finishes the whole tab-group activity when a dialog carrying this listener is cancelled, for
 * example with the back key.
 */
package jp.co.telvezo.browser.view;

import android.content.DialogInterface;

/**
 * ダイアログのキャンセルでタブグループを終了するリスナー
 * 
 * 
 */
class CancelFinishListener implements DialogInterface.OnCancelListener {
	/** タブグループ */
	final BrowserTabGroup tabGroup;

	/**
	 * コンストラクタ
	 * 
	 * @param tabGroup
	 */
	CancelFinishListener(BrowserTabGroup tabGroup) {
		this.tabGroup = tabGroup;

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		tabGroup.finish();
	}
}
