package app.browser.store;

import android.net.Uri;

/**
 * Content URI for v_omnibox_suggestions under the shared base URI; as an interface field it is
 * implicitly static final.
 */
public interface OmniboxSuggestionsContract {
    Uri contentUri =
            Uri.withAppendedPath(BrowserContract.baseUri, "v_omnibox_suggestions");
}
