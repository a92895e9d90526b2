/*
 * Content URI for the bwlist path under the shared base URI.
 */
package app.browser.store;

import android.net.Uri;

public final class BwListContract {
	public static final Uri contentUri =
			Uri.withAppendedPath(BrowserContract.baseUri, "bwlist");
}
