/*
 * Preference dialog that shows the privacy policy in a WebView, either as bundled HTML or from the
 * configured policy URL, depending on the agent configuration. PolicyWebViewClient and
 * PolicyWebChromeClient share the dialog's progress bar. The web view client calls back into the
 * static allow-list check and the network error toast, and both read the context captured in
 * onCreateDialog. OK goes to DialogButtonListener, built with this fragment and the value 5.
 */
package app.preferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import agentconfig.AgentConfigLoader;
import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class PrivacyPolicyPreferenceDialog extends PreferenceDialogFragmentCompat {

    private Context context;
    private String policyText;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assigned before super.onCreateDialog because building the view reads this field, not
        // just its parameter. The URL check and the toast also rely on it later.
        context = getActivity();
        final AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        dialog.setView(onCreateDialogView(context), 0, 0, 0, 0);
        return dialog;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setTitle(R.string.privacy_policy);
        builder.setPositiveButton(R.string.ok, new DialogButtonListener(this, 5));
        // The empty label replaces any negative text from the preference, and AlertDialog hides a
        // button whose label is empty, so only OK remains.
        builder.setNegativeButton("", null);
    }

    @Override
    protected View onCreateDialogView(Context context) {
        View dialogView = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            dialogView = inflater.inflate(R.layout.dialog_preference_privacy_policy, null);
            WebView webView = dialogView.findViewById(R.id.web_view);
            ProgressBar progressBar = dialogView.findViewById(R.id.progress_bar);
            webView.setWebViewClient(new PolicyWebViewClient(this, progressBar));
            webView.setWebChromeClient(new PolicyWebChromeClient(this, progressBar));
            // The raw policy is read once per fragment instance, even when the remote URL is
            // loaded instead.
            if (TextUtils.isEmpty(policyText)) {
                policyText = FilterUtils.readRawResource(this.context, R.raw.privacy_policy);
            }
            if (AgentConfigLoader.load(this.context).isUseInternalHtmlPrivacyPolicy()) {
                if (FilterUtils.isApi28OrLater()) {
                    webView.loadData(policyText, "text/html", "UTF-8");
                } else {
                    webView.loadDataWithBaseURL(null, policyText, "text/html", "UTF-8", null);
                }
            } else {
                webView.loadUrl(this.context.getString(R.string.privacy_policy_url));
            }
        }
        return dialogView == null ? super.onCreateDialogView(context) : dialogView;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

    static boolean isSafeUrl(PrivacyPolicyPreferenceDialog privacyPolicyPreferenceDialog, String url) {
        if (url != null) {
            // A URL passes if it equals the configured policy URL or fully matches any regex in
            // safe_patterns. String.matches needs the whole URL to match, so a pattern covering
            // only a prefix rejects longer URLs unless it ends in a wildcard. A null URL gives
            // false.
            if (url.equals(privacyPolicyPreferenceDialog.context.getString(R.string.privacy_policy_url))) {
                return true;
            }
            String[] safePatterns = privacyPolicyPreferenceDialog.context.getResources().getStringArray(R.array.safe_patterns);
            for (String pattern : safePatterns) {
                if (url.matches(pattern)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void showNetworkError(PrivacyPolicyPreferenceDialog privacyPolicyPreferenceDialog) {
        Toast.makeText(
                privacyPolicyPreferenceDialog.context.getApplicationContext(),
                privacyPolicyPreferenceDialog.context.getString(R.string.browserFrameNetworkErrorLabel),
                Toast.LENGTH_SHORT).show();
    }

}
