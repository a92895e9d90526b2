package jp.co.telvezo.browser.view;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

/**
 * 認証ダイアログのOKボタンリスナー
 * 
 *
 */
class AuthDialogClickListener implements DialogInterface.OnClickListener {
	/** ブラウザWebViewClient */
	final BrowserWebViewClient owner;
	/** ユーザ名フィールド */
	final EditText usernameField;
	/** パスワードフィールド */
	final EditText passwordField;
	/** ホスト */
	final String host;
	/** realm */
	final String realm;
	/** ユーザ名 */
	final String authUsername;
	/** パスワード */
	final String authPassword;
	/** 認証ハンドラ */
	final HttpAuthHandler authHandler;

	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 * @param usernameField
	 * @param passwordField
	 * @param host
	 * @param realm
	 * @param authUsername
	 * @param authPassword
	 * @param authHandler
	 */
	AuthDialogClickListener(BrowserWebViewClient owner, EditText usernameField,
			EditText passwordField, String host, String realm,
			String authUsername, String authPassword, HttpAuthHandler authHandler) {
		this.owner = owner;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.host = host;
		this.realm = realm;
		this.authUsername = authUsername;
		this.authPassword = authPassword;
		this.authHandler = authHandler;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();

		// The typed name and password are saved on the WebView for this host and realm, so the
		// next request pre-fills them, and the handler proceeds with them.
		BrowserWebViewClient.getWebView(owner).setHttpAuthUsernamePassword(
				host, realm, username, password);

		authHandler.proceed(username, password);
	}
}
