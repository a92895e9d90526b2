/*
 * Menu-item listener that acts on a stored text. Mode 0 opens the download filename dialog for it.
 * Mode 1 or any other value loads it as a URL in the activity's WebView. The click is always
 * reported as handled.
 */
package jp.co.telvezo.browser;

import android.view.MenuItem;

import app.links.DownloadHelper;

class ContextMenuAction implements MenuItem.OnMenuItemClickListener {
    public final int mode;
    final BrowserActivity activity;
    CharSequence text;

    public ContextMenuAction(BrowserActivity activity, CharSequence text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch(this.mode) {
            case 0:
                (new DownloadHelper(activity)).showFilenameDialog(this.text.toString());
                break;
            case 1:
            // An unknown mode falls through here, so it is treated as URL loading.
            default:
                BrowserActivity.getWebView(this.activity).loadUrl(this.text.toString());
        }

        return true;
    }
}
