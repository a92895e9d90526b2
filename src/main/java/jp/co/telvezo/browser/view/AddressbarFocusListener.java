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
		// The listener sits on the URL field itself. While it has focus the go button (edit side)
		// replaces the refresh button (title side); without focus the refresh button comes back.
		if (hasFocus) {
			AddressbarView.getRefreshButton(addressbar).setVisibility(View.GONE);
			AddressbarView.getGoButton(addressbar).setVisibility(View.VISIBLE);
		} else {
			AddressbarView.getRefreshButton(addressbar).setVisibility(View.VISIBLE);
			AddressbarView.getGoButton(addressbar).setVisibility(View.GONE);
		}
	}
}
