/*
 * Content URI for history, appended to the shared base URI.
 */
package app.browser.store;

import android.net.Uri;

public final class HistoryContract {
	public static final Uri contentUri =
			Uri.withAppendedPath(BrowserContract.baseUri, "history");
}
