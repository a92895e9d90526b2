/*
 * Calls clearAuthDialog on the owning WebView client whenever the authentication dialog is
 * dismissed, whether by a button, by cancelling or from code.
 */
package jp.co.telvezo.browser.view;

import android.content.DialogInterface;

/**
 * 認証ダイアログのダイアログクローズリスナー
 * 
 *
 */
class AuthDialogDismissListener implements DialogInterface.OnDismissListener {
	/** ブラウザWebViewClient */
	final BrowserWebViewClient owner;

	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 */
	AuthDialogDismissListener(BrowserWebViewClient owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		BrowserWebViewClient.clearAuthDialog(owner);
	}
}
