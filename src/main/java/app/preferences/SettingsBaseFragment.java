/*
 * Base for the settings screens. It shows each custom preference's dialog, sets the activity title
 * from getTitle on resume, and offers replaceFragment for opening a sub-screen.
 * onDisplayPreferenceDialog maps four preference types to their dialog fragments, passing the
 * preference key and this fragment as the target, and leaves other types to
 * PreferenceFragmentCompat.
 */
package app.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.preference.AppInfoPreference;
import jp.co.telvezo.browser.preference.DeleteDataDialogPreference;
import jp.co.telvezo.browser.preference.HomePageEditTextPreference;
import jp.co.telvezo.browser.preference.PrivacyPolicyPreference;

public abstract class SettingsBaseFragment extends PreferenceFragmentCompat {

    public static final int REQUEST_CODE = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) { }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        // Without a fragment manager no dialog can be shown, so the request is dropped.
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }

        // A dialog already shown under the shared tag blocks a second one, for example on a quick
        // double tap.
        if (manager.findFragmentByTag("preference_dialog") != null) {
            return;
        }

        PreferenceDialogFragmentCompat dialog = null;
        if (preference instanceof PrivacyPolicyPreference) {
            String key = preference.getKey();
            dialog = new PrivacyPolicyPreferenceDialog();
            // Bundle sized for the single "key" argument, which PreferenceDialogFragmentCompat
            // reads to find its preference.
            Bundle params = new Bundle(1);
            params.putString("key", key);
            dialog.setArguments(params);
        } else if (preference instanceof AppInfoPreference) {
            String key = preference.getKey();
            dialog = new AppInfoDialogFragment();
            Bundle params = new Bundle(1);
            params.putString("key", key);
            dialog.setArguments(params);
        } else if (preference instanceof HomePageEditTextPreference) {
            String key = preference.getKey();
            dialog = new HomePageDialog();
            Bundle params = new Bundle(1);
            params.putString("key", key);
            dialog.setArguments(params);
        } else if (preference instanceof DeleteDataDialogPreference) {
            String key = preference.getKey();
            dialog = new DeleteDataPreferenceDialog();
            Bundle params = new Bundle(1);
            params.putString("key", key);
            dialog.setArguments(params);
        }

        if (dialog != null) {
            // The dialog looks up its preference by that key through the target fragment, so the
            // target must be set before showing.
            dialog.setTargetFragment(this, REQUEST_CODE);
            dialog.show(manager, "preference_dialog");
        } else {
            // Types not listed here go to the library, which handles its own standard preference
            // dialogs.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getTitle(activity));
        }
    }

    protected static void replaceFragment(FragmentManager fragmentManager,
                                       PreferenceFragmentCompat fragment, String currentFragmentTag) {
        if (fragmentManager == null) {
            return;
        }
        Fragment findFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
        // Skips the transaction when a fragment with that tag already exists, and adds it to the
        // back stack so that back returns to the previous screen.
        if (findFragment == null) {
            fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.preference_container, fragment, currentFragmentTag).commit();
        }
    }

    public abstract String getTitle(Context context);

}
