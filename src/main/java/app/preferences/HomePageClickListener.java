/*
 * Fills the `HomePageDialog` address field with the URL of the WebView in the current tab, so the
 * page being viewed can be made the home page.
 */
package app.preferences;

import android.view.View;
import android.webkit.WebView;

import app.menu.TabManager;

class HomePageClickListener implements View.OnClickListener {

	final HomePageDialog owner;
	
	HomePageClickListener(HomePageDialog owner) {
		this.owner = owner;
	}	
	
	@Override
	public void onClick(View v) {
		// 現在表示中のページのURLを入力欄に設定する
		WebView wv = TabManager.getInstance().getCurrentWebView();
		String url = wv.getUrl();
		HomePageDialog.getAddressField(owner).setText(url);
	}
}
