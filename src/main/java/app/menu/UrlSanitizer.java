/*
 * Returns the URL to load, substituting the configured home page when the URL is null, when no
 * context is set for a file URL, when a file URL's path cannot be canonicalized, or when its
 * canonical path lies under the app's data directory. Every other URL, including one without a
 * colon, is returned unchanged.
 */
package app.menu;

import android.content.Context;
import android.net.Uri;

import app.preferences.BrowserSettings;
import app.url.UrlCodec;

import java.io.File;
import java.io.IOException;

public class UrlSanitizer {
    private Context mContext;

    public UrlSanitizer(Context context) {
        mContext = context;
    }

    // XXX: Should really not call getHomePage(), but instead pass in a default
    // url
    public final String sanitizeUrl(String url) {
        if (url == null)
            return BrowserSettings.getInstance().getHomePage();

        String scheme = UrlCodec.getScheme(url);
        if ("file".equals(scheme)) {
            String filePath = null;
            String dataDir = null;

            if (mContext == null)
                return BrowserSettings.getInstance().getHomePage();
            try {
                filePath = Uri.parse(url).getPath();
                if (filePath != null)
                    filePath = new File(filePath).getCanonicalFile().getAbsolutePath();
                dataDir = mContext.getApplicationInfo().dataDir;
                if (dataDir != null)
                    dataDir = new File(dataDir).getCanonicalFile().getAbsolutePath();
                if (filePath != null && filePath.startsWith(dataDir))
                    return BrowserSettings.getInstance().getHomePage();
            } catch (IOException e) {
                e.printStackTrace();
                // filePath is not valid, or there is an IO error
                return BrowserSettings.getInstance().getHomePage();
            }
        }

        return url;
    }
}
