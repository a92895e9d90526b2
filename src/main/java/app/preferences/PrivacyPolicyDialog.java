/*
 * Shows the bundled privacy policy in a WebView and asks the user to accept it. The host activity
 * must implement PolicyCallback; this is checked when the fragment attaches, and the stored
 * listener is cleared on detach. The static accessor lets DialogButtonListener, built with this
 * fragment and the value 4, reach that listener. OK starts disabled, and
 * AgreementDialogShowListener and CheckEnableListener enable it once the agree checkbox is ticked.
 */
package app.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class PrivacyPolicyDialog extends AppCompatDialogFragment {

    /**
     * Key built from the fully qualified class name plus a fixed suffix.
     */
    public static final String DIALOG_KEY = PrivacyPolicyDialog.class.getName() + ".PRIVACY_POLICY_DIALOG";

    private PolicyCallback listener;

    // Accessor for the button listener attached to this dialog
    static PolicyCallback getListener(PrivacyPolicyDialog dialog) {
        return dialog.listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement PolicyCallback throws, with a message naming
        // the host and the required interface.
        if (!(context instanceof PolicyCallback)) {
            throw new RuntimeException(
                    context.toString() + " must implement " + PolicyCallback.class.getSimpleName());
        }
        this.listener = (PolicyCallback) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_privacypolicy, null);

        builder.setTitle(R.string.privacy_policy_title);

        WebView webView = view.findViewById(R.id.webViewPrivacyPolicy);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // Both branches load the same raw policy HTML; FilterUtils.isApi28OrLater() only picks
        // which loading call is used.
        if (FilterUtils.isApi28OrLater()) {
            String policyHtml = FilterUtils.readRawResource(activity, R.raw.privacy_policy);
            webView.loadData(policyHtml, "text/html", "UTF-8");
        } else {
            String policyHtml = FilterUtils.readRawResource(activity, R.raw.privacy_policy);
            webView.loadDataWithBaseURL(null, policyHtml, "text/html", "UTF-8", null);
        }
        builder.setView(view);

        builder.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, 4));
        builder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new AgreementDialogShowListener(this, dialog));

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
