/*
 * Hides the privacy policy page's progress bar once the page title arrives, but only when
 * FilterUtils.isApi24OrLater() is true. PolicyWebViewClient drives the same bar on the other load
 * events.
 */
package app.preferences;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.util.FilterUtils;

class PolicyWebChromeClient extends WebChromeClient {
    final ProgressBar progressBar;

    PolicyWebChromeClient(PrivacyPolicyPreferenceDialog privacyPolicyPreferenceDialog, ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (FilterUtils.isApi24OrLater()) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
