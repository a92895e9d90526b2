/*
 * Drives the privacy policy WebView in PrivacyPolicyPreferenceDialog. It shows the shared progress
 * bar while a page loads and hides it on finish, on a history update or on an error. It limits
 * navigation to URLs that the dialog's allow-list check accepts, and it abandons any page that has
 * a certificate error.
 */
package app.preferences;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

class PolicyWebViewClient extends WebViewClient {
    final PrivacyPolicyPreferenceDialog dialog;
    final ProgressBar progressBar;

    PolicyWebViewClient(PrivacyPolicyPreferenceDialog privacyPolicyPreferenceDialog, ProgressBar progressBar) {
        this.dialog = privacyPolicyPreferenceDialog;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning true cancels the load, so any URL the check rejects, including null, is never
        // opened in this view.
        return !PrivacyPolicyPreferenceDialog.isSafeUrl(dialog, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        // The load is cancelled rather than continued, and the user gets a network error toast
        // instead.
        handler.cancel();
        PrivacyPolicyPreferenceDialog.showNetworkError(dialog);
    }
}
