/*
 * Runs one dialog OK action chosen by the action code, where target holds a different kind of
 * object for each code.
 */
package jp.co.telvezo.browser.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * ダイアログのOKボタンリスナー
 * 
 * 
 */
class DialogClickListener implements DialogInterface.OnClickListener {
	/** タブグループ */
	final Object tabGroup;
	/** ターゲット */
	final Object target;
	/** アクション ※public */
	public final int action;

	/**
	 * コンストラクタ
	 * 
	 * @param tabGroup
	 * @param target
	 * @param action
	 */
	public DialogClickListener(Object tabGroup, Object target, int action) {
		this.action = action;
		this.tabGroup = tabGroup;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (action) {
		// Code 0 treats target as a package name and starts a fixed activity class in that
		// package, as a new task, from the tab group.
		case 0:
			Intent intent = new Intent();
			intent.setClassName(((String) target),
					"jp.co.telvezo.bizagent.activity.OperateActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((BrowserTabGroup) tabGroup).startActivity(intent);
			break;
		// Code 1 treats target as a WebView and goes back one history entry.
		case 1:
			((WebView) target).goBack();
			break;
		// Code 2 lets the load continue despite the SSL error.
		case 2:
			((SslErrorHandler) target).proceed();
			break;
		// Any other code cancels the HTTP authentication request, and a target of the wrong type
		// throws ClassCastException.
		default:
			((HttpAuthHandler) target).cancel();
			break;
		}
	}
}
