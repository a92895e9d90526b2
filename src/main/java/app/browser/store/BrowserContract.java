/*
 * Base content URI from which the bookmarks, bwlist, history and omnibox suggestion URIs are
 * built.
 */
package app.browser.store;

import android.net.Uri;

public class BrowserContract {
    public static final Uri baseUri = Uri.parse("content://jp.co.telvezo.browser");
}
