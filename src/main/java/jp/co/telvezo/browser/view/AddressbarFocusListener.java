package jp.co.telvezo.browser.view;

import android.view.View;

/**
 * アドレスバーのEditViewのFocusListener
 * 
 *
 */
class AddressbarFocusListener implements View.OnFocusChangeListener {
	/** addressbar */
	final AddressbarView addressbar;

	/**
	 * コンストラクタ
	 * 
	 * @param addressbar
	 */
	AddressbarFocusListener(final AddressbarView addressbar) {
		this.addressbar = addressbar;
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// The bar has no separate title view, so the URL field stays shown and editable either way.
	}
}
