/*
 * Top-level settings screen. It loads one of two preference layouts, depending on whether the
 * agent configuration shows the privacy policy, and opens the general, security or accessibility
 * sub-screen when its entry is clicked. The activity captured in onCreatePreferences supplies the
 * resources for both the key lookups and the click handling. Each sub-screen opens under its own
 * tag through replaceFragment.
 */
package app.preferences;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import agentconfig.AgentConfigLoader;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class SettingsFragment extends SettingsBaseFragment implements Preference.OnPreferenceClickListener {

    private Context context = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        context = getActivity();
        // When isShowPrivacyPolicy is true the settings_with_privacy_policy layout is used,
        // otherwise settings.
        int preference = AgentConfigLoader.load(context).isShowPrivacyPolicy() ? R.xml.settings_with_privacy_policy : R.xml.settings;
        addPreferencesFromResource(preference);

        Resources resources = context.getResources();
        if (resources != null) {
            // Entries are found by keys from string resources; if a layout lacks one of them, that
            // entry just gets no click listener.
            Preference generalPref = findPreference(resources.getString(R.string.general_preference));
            if (generalPref != null) {
                generalPref.setOnPreferenceClickListener(this);
            }

            Preference securityPref = findPreference(resources.getString(R.string.security_preference));
            if (securityPref != null) {
                securityPref.setOnPreferenceClickListener(this);
            }

            Preference accessibilityPref = findPreference(resources.getString(R.string.accessibility_preference));
            if (accessibilityPref != null) {
                accessibilityPref.setOnPreferenceClickListener(this);
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Resources resources = context.getResources();
        String key = preference.getKey();
        if (resources != null) {
            // The clicked key is compared with the same string resources used to register the
            // listener, so the two must stay in step.
            if (resources.getString(R.string.general_preference).equals(key)) {
                FragmentManager fragmentManager = getFragmentManager();
                GeneralPreferenceFragment fragment = new GeneralPreferenceFragment();
                fragment.setArguments(new Bundle());
                // Each sub-screen has its own tag, so a repeated tap while that screen exists does
                // nothing.
                replaceFragment(fragmentManager, fragment, "preference_general");
            } else if (resources.getString(R.string.security_preference).equals(key)) {
                FragmentManager fragmentManager = getFragmentManager();
                SecuritySettingsFragment fragment = new SecuritySettingsFragment();
                fragment.setArguments(new Bundle());
                replaceFragment(fragmentManager, fragment, "preference_security");
            } else if (resources.getString(R.string.accessibility_preference).equals(key)) {
                FragmentManager fragmentManager = getFragmentManager();
                AccessibilityPreferenceFragment fragment = new AccessibilityPreferenceFragment();
                fragment.setArguments(new Bundle());
                replaceFragment(fragmentManager, fragment, "preference_accessibility");
            }
        }
        // Returning false reports the click as not consumed, so the Preference's own click
        // handling still runs.
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
