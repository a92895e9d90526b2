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
		// Focus toggles between the read-only title and the editable field, so exactly one of the
		// two is visible at a time.
		if (hasFocus) {
			AddressbarView.getTitleView(addressbar).setVisibility(View.GONE);
			AddressbarView.getEditView(addressbar).setVisibility(View.VISIBLE);
		} else {
			AddressbarView.getTitleView(addressbar).setVisibility(View.VISIBLE);
			AddressbarView.getEditView(addressbar).setVisibility(View.GONE);
		}
	}
}
