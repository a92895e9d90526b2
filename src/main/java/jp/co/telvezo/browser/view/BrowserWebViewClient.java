package jp.co.telvezo.browser.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.InputType;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Map;

import androidx.appcompat.app.AlertDialog;

import app.browser.store.KeyValueStore;
import app.links.AlertDialogBuilder;
import app.menu.BrowserEventListener;
import app.menu.BrowserTab;
import jp.co.telvezo.browser.BrowserActivity;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import urlfilter.FilterCallback;
import urlfilter.FilterTask;
import urlfilter.UrlFilter;

/**
 * タブのWebViewClient
 * 
 * ページの読み込み開始・終了をタブとアドレスバーへ伝え、閲覧履歴を更新する。読み込み前にURLフィルター
 * （ブラックリスト/ホワイトリスト、カテゴリ）で確認し、禁止されたページの代わりに禁止ページを開く。
 * HTTP認証とSSLエラーはダイアログで確認する。
 */
public class BrowserWebViewClient extends WebViewClient implements FilterCallback {
	/** アクティビティ */
	private final BrowserActivity activity;
	/** WebView */
	private final BrowserTab webView;
	/** イベントリスナー */
	private BrowserEventListener eventListener = null;
	/** 認証ダイアログ */
	private AlertDialog authDialog = null;
	/** カテゴリチェック中のタスク */
	private FilterTask filterTask = null;

	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 * @param webView
	 */
	public BrowserWebViewClient(BrowserActivity activity, BrowserTab webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * Set this before the first page event; the callbacks use it without a null check.
	 */
	public void setEventListener(BrowserEventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * Static accessors for the dialog listeners in this package.
	 */
	static BrowserTab getWebView(BrowserWebViewClient client) {
		return client.webView;
	}

	/**
	 * Clearing the field lets the next auth request show a dialog instead of being cancelled.
	 */
	static void clearAuthDialog(BrowserWebViewClient client) {
		client.authDialog = null;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		UrlFilter filter = UrlFilter.getInstance();
		// The forbidden page skips the checks; otherwise loading it could redirect to itself
		// again.
		if (!filter.getForbiddenPageUrl().equals(url)) {
			// ブラックリスト/ホワイトリストで禁止されたページは読み込まない
			if (filter.isBlackListed(url) || (filter.hasWhiteList() && !filter.isWhiteListed(url))) {
				// Stopping first keeps the blocked page from loading on alongside the forbidden
				// page.
				view.stopLoading();
				view.loadUrl(filter.getForbiddenPageUrl());
				// The blocked URL never reaches updateTabState; loading the forbidden page starts
				// its own onPageStarted.
				return;
			}
			// カテゴリチェック（前のページのチェックは取り消す）
			if (filterTask != null) {
				// Otherwise a late result for the old page could load the forbidden page over the
				// new one.
				filterTask.cancel(true);
			}
			filterTask = new FilterTask(activity, this);
			// The result comes back through onResult on this client.
			filterTask.execute(url);
		}
		// Also reached for the forbidden page, so its loading state is shown too.
		eventListener.updateTabState(url, true);
		((BrowserTabGroup) activity.getParent()).setTabLoading(view.getId());
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The activity must be embedded in a BrowserTabGroup or the cast throws.
		BrowserTabGroup tabGroup = (BrowserTabGroup) activity.getParent();
		eventListener.updateTabState(url, false);
		// リダイレクト後のURLを表示中のタブのアドレスバーに出す
		if (tabGroup.isCurrentTab(view.getId())) {
			eventListener.setAddressBarUrl(url);
		}
		// The error flag is false here; onReceivedError passes true for the same update.
		tabGroup.updateTitle(view.getId(), view.getTitle(), url, false);
		new VisitedHistoryUpdater(this, activity.getContentResolver()).execute(url, view.getTitle());
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Same title update as onPageFinished, but with the failing URL and the error flag set.
		super.onReceivedError(view, errorCode, description, failingUrl);
		((BrowserTabGroup) activity.getParent()).updateTitle(view.getId(), view.getTitle(), failingUrl, true);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// 認証ダイアログは同時に1つだけ
		if (authDialog != null) {
			// A request arriving while a dialog is open is cancelled, not queued.
			handler.cancel();
			return;
		}
		// Null means no credentials are stored; index 0 is the user name, index 1 the password.
		String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
		String authUsername = credentials == null ? null : credentials[0];
		String authPassword = credentials == null ? null : credentials[1];

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText usernameField = new EditText(activity);
		usernameField.setSingleLine();
		usernameField.setText(authUsername);
		EditText passwordField = new EditText(activity);
		// The password variation masks what is typed.
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setText(authPassword);
		layout.addView(usernameField);
		layout.addView(passwordField);

		AlertDialog.Builder builder = new AlertDialogBuilder(activity);
		builder.setTitle(host);
		builder.setView(layout);
		// ボタン以外で閉じるとhandlerに応答できないため、キャンセル不可
		builder.setCancelable(false);
		// Both fields, the prefilled values and the handler go to the OK listener.
		builder.setPositiveButton(R.string.ok, new AuthDialogClickListener(this, usernameField,
				passwordField, host, realm, authUsername, authPassword, handler));
		builder.setNegativeButton(R.string.cancel, new DialogClickListener(activity.getParent(), handler, 3));
		builder.setOnDismissListener(new AuthDialogDismissListener(this));
		// Kept in the field so a second request sees that a dialog is open.
		authDialog = builder.create();
		authDialog.show();
	}

	/**
	 * Unlike the auth dialog, each SSL error opens its own dialog.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		AlertDialog.Builder builder = new AlertDialogBuilder(activity);
		builder.setTitle(R.string.security);
		builder.setMessage(error.getUrl());
		// Not cancelable, so the handler always gets its answer from a button.
		builder.setCancelable(false);
		// OKで続行、キャンセルで前のページに戻る
		builder.setPositiveButton(R.string.ok, new DialogClickListener(activity.getParent(), handler, 2));
		builder.setNegativeButton(R.string.cancel, new DialogClickListener(activity.getParent(), view, 1));
		builder.show();
	}

	//=========
	// implements FilterCallback
	//=========

	@Override
	public void onStart() {
	}

	/**
	 * カテゴリチェックの結果。filter、またはタイムアウト時禁止（prohibit_at_timeout）ならerror/cancelも禁止ページを開く
	 */
	@Override
	public void onResult(Map result) {
		// A missing status gives null, which matches no case and leaves the page.
		String status = (String) result.get("status");
		// prohibit_at_timeout defaults to true: error or cancel block unless it is stored as
		// false; other statuses never block.
		if ("filter".equals(status) || (("error".equals(status) || "cancel".equals(status))
				&& KeyValueStore.getBoolean(activity, "prohibit_at_timeout", true))) {
			webView.loadUrl(UrlFilter.getInstance().getForbiddenPageUrl());
		}
	}

	@Override
	public void onCancelled() {
	}
}
