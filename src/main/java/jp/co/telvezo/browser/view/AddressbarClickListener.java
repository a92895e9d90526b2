/*
 * Passes address-bar clicks to the bar's menu dialog along with the clicked view, the bar's tab
 * and the activity's parent tab group.
 */
package jp.co.telvezo.browser.view;

import android.app.Activity;
import android.view.View;

/**
 * アドレスバーのクリックリスナ
 * 
 *
 */
class AddressbarClickListener implements View.OnClickListener {
	/** アドレスバー */
	final AddressbarView addressbar;
	/** アクティビティ */
	final Activity activity;

	/**
	 * コンストラクタ
	 * 
	 * @param addressbar
	 * @param activity
	 */
	AddressbarClickListener(final AddressbarView addressbar,
			final Activity activity) {
		this.addressbar = addressbar;
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// The activity must be hosted inside a BrowserTabGroup, because any other parent makes
		// this cast throw ClassCastException.
		addressbar.menuDialog.handleClick(
				v,
				addressbar.tab,
				(BrowserTabGroup) activity.getParent());
	}
}
