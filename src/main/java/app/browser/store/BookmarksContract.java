/*
 * Content URI for bookmarks, formed by appending "bookmarks" to the shared base URI.
 */
package app.browser.store;

import android.net.Uri;

public final class BookmarksContract {
	public static final Uri contentUri =
			Uri.withAppendedPath(BrowserContract.baseUri, "bookmarks");
}
