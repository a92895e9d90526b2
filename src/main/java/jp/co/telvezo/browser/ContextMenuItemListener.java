/*
 * When the item is clicked, asks the WebView for the focused node's link. WebView fills the
 * obtained message's data with that link's "url" and "title" and sends it to the activity's link
 * handler, so messageId selects the action there.
 */
package jp.co.telvezo.browser;

import android.view.MenuItem;
import android.webkit.WebView;

class ContextMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final BrowserActivity activity;
    private WebView webView;
    private int messageId;

    public ContextMenuItemListener(BrowserActivity activity, int messageId, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.messageId = messageId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        webView.requestFocusNodeHref(BrowserActivity.getLinkHandler(activity).obtainMessage(messageId));
        return true;
    }
}
