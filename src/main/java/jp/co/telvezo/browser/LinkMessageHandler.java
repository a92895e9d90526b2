/*
 * Each message carries "url" and "title" in its data bundle, and either value may be null. The
 * handler hands them to the tab group, the clipboard or the activity according to msg.what. Any
 * other what value does nothing except reach the superclass.
 */
package jp.co.telvezo.browser;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.links.DownloadHelper;
import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.view.BrowserTabGroup;

/**
 * Handles link context-menu messages. 1 opens a new tab, 2 copies the URL, 3 shares the link, 4
 * bookmarks it, 5 starts a download filename dialog and 6 copies the title.
 */
class LinkMessageHandler extends Handler {
    final BrowserActivity activity;

    LinkMessageHandler(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String url = msg.getData().getString("url");
        String title = msg.getData().getString("title");
        switch(msg.what) {
            case 1:
                // A null or empty URL is ignored, so no blank tab opens.
                if (url != null && !url.isEmpty()) {
                    ((BrowserTabGroup)this.activity.getParent()).openNewTab(url);
                }
                break;
            case 2:
                // The toast appears only when copyToClipboard reports success.
                if (this.activity.copyToClipboard(url)) {
                    boolean isApi33OrLater;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        isApi33OrLater = true;
                    } else {
                        isApi33OrLater = false;
                    }

                    // The confirmation toast is shown only below API 33
                    if (!isApi33OrLater) {
                        // API 31 and 32 get a separate message string from older releases.
                        if (FilterUtils.isApi31OrLater()) {
                            Toast.makeText(this.activity.getApplicationContext(), R.string.copy_url_complete_android12plus, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this.activity.getApplicationContext(), R.string.copy_url_complete, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 3:
                // Title and URL are passed as they are, even when null.
                this.activity.sharePage(title, url);
                break;
            case 4:
                this.activity.addBookmark(title, url);
                break;
            case 5:
                (new DownloadHelper(this.activity)).showFilenameDialog(url);
                break;
            case 6:
                if (this.activity.copyToClipboard(title)) {
                    boolean isApi33OrLater;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        isApi33OrLater = true;
                    } else {
                        isApi33OrLater = false;
                    }

                    // Uses the same version rules as the URL copy in case 2, applied to the title
                    // and its own strings.
                    if (!isApi33OrLater) {
                        if (FilterUtils.isApi31OrLater()) {
                            Toast.makeText(this.activity.getApplicationContext(), R.string.copy_text_complete_android12plus, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this.activity.getApplicationContext(), R.string.copy_text_complete, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }

        // Every message reaches the superclass after the switch, whichever case ran.
        super.handleMessage(msg);
    }
}
