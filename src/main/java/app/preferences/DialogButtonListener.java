/*
 * Serves as the one button-click listener for several settings dialogs and chooses its action from
 * the type code given at construction. Type 0 does nothing (the About dialog). Type 1 runs the
 * data clearing of `ClearDataDialogFragment`. Type 2 saves the choices of
 * `DeleteDataPreferenceDialog`. Type 3 checks and stores the home page URL typed in
 * `HomePageDialog`. Type 4 passes the result of `PrivacyPolicyDialog` to its listener. The target
 * must be the fragment class that matches its type, or the cast fails.
 */
package app.preferences;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.links.UrlUtils;
import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.preference.HomePageEditTextPreference;

class DialogButtonListener
        implements DialogInterface.OnClickListener
{
    final Object target;
    public final int type;

    public DialogButtonListener(DialogFragment fragment, int type)
    {
        this.type = type;
        this.target = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        switch (type) {
            case 0:
                break;
            case 1:
                ClearDataDialogFragment.clearSelectedData((ClearDataDialogFragment) target);
                break;
            case 2:
                ((DeleteDataPreferenceDialog) target).onDialogClosed(true);
                break;
            case 3:
                // For a home page, blank input, or input that `normalizeUrl` turns into null,
                // falls through to the error below. A valid URL is shown in a toast, offered to
                // the preference's change listener, stored if accepted, and the dialog is
                // dismissed. The `break` inside the branch then skips the error.
                if(HomePageDialog.getAddressField((HomePageDialog) target) != null){
                    String url = HomePageDialog.getAddressField((HomePageDialog)target).getText().toString();
                    String trimmedUrl = UrlUtils.trimWhitespace(url == null ? "" : url);
                    if(!trimmedUrl.isEmpty()){
                        String urlWithScheme = UrlUtils.normalizeUrl(url);
                        if(urlWithScheme != null){
                            int stringId = !FilterUtils.isApi31OrLater() ? R.string.set_home_complete_from_settings : R.string.set_home_complete_from_settings_android12plus;
                            Toast.makeText(HomePageDialog.getDialogContext((HomePageDialog)target), stringId, Toast.LENGTH_LONG).show();
                            // ホームページ設定を更新
                            HomePageDialog homePageDialog = (HomePageDialog)target;
                            HomePageEditTextPreference pref = (HomePageEditTextPreference) homePageDialog.getPreference();
                            // A change listener that returns false blocks the new value from being
                            // stored.
                            if(pref.callChangeListener(urlWithScheme)) {
                                pref.persistValue(urlWithScheme);
                            }

                            if(dialog != null)
                                dialog.dismiss();
                            break;
                        }
                    }
                    // Reached only for blank input or input that `normalizeUrl` turned into null.
                    HomePageDialog.getAddressField((HomePageDialog)target).setError(HomePageDialog.getDialogContext((HomePageDialog)target).getResources().getString(R.string.bookmark_needs_url));
                }
                break;
            case 4:
                if(PrivacyPolicyDialog.getListener((PrivacyPolicyDialog) target) != null) {
                    // Passes the fragment's tag so the listener can tell which dialog produced the
                    // result.
                    PrivacyPolicyDialog.getListener((PrivacyPolicyDialog) target).onResult(((PrivacyPolicyDialog) target).getTag());
                }
                break;
            default:
                break;
        }
    }
}
