package jp.co.telvezo.browser.view;

import android.content.DialogInterface;

/**
 * 権限拒否ダイアログのOKボタンでタブグループを終了するリスナー
 * 
 * 
 */
class PermissionDeniedOkListener implements DialogInterface.OnClickListener {
	/** タブグループ */
	final BrowserTabGroup tabGroup;

	/**
	 * コンストラクタ
	 * 
	 * @param tabGroup
	 */
	PermissionDeniedOkListener(BrowserTabGroup tabGroup) {
		this.tabGroup = tabGroup;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Finishes the tab group activity itself, not only the dialog.
		tabGroup.finish();
	}
}
