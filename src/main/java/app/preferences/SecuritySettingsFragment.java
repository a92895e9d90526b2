/*
 * Security settings screen with cookie, location and JavaScript checkboxes, each summarised as
 * enabled or disabled. The summaries are set once when the preferences are created. After that,
 * the shared preferences listener refreshes them; it is registered in onResume and removed in
 * onPause, so the summaries follow changes only while the screen is in the foreground.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class SecuritySettingsFragment extends SettingsBaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private CheckBoxPreference cookiePref;
    private CheckBoxPreference locationPref;
    private CheckBoxPreference javascriptPref;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.security_preference);

        // The casts assume each key names a CheckBoxPreference in security_preference; an absent
        // or differently typed entry makes these lines or the summary lines below throw.
        cookiePref = (CheckBoxPreference) getPreferenceScreen().findPreference("cookie");
        locationPref = (CheckBoxPreference) getPreferenceScreen().findPreference("location");
        javascriptPref = (CheckBoxPreference) getPreferenceScreen().findPreference("javascript");

        // Each summary shows the enable or disable string matching the checkbox's current state.
        cookiePref.setSummary(cookiePref.isChecked() ? getResources().getString(R.string.enable)
                : getResources().getString(R.string.disable));
        locationPref.setSummary(locationPref.isChecked() ? getResources().getString(R.string.enable)
                : getResources().getString(R.string.disable));
        javascriptPref.setSummary(javascriptPref.isChecked() ? getResources().getString(R.string.enable)
                : getResources().getString(R.string.disable));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.security);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys other than the three checkboxes are ignored, and the summary reads the preference's
        // checked state rather than the shared preferences value.
        if (key.equals("cookie")) {
            cookiePref.setSummary(cookiePref.isChecked() ? getResources().getString(R.string.enable)
                    : getResources().getString(R.string.disable));
        } else if (key.equals("location")) {
            locationPref.setSummary(locationPref.isChecked() ? getResources().getString(R.string.enable)
                    : getResources().getString(R.string.disable));
        } else if (key.equals("javascript")) {
            javascriptPref.setSummary(javascriptPref.isChecked() ? getResources().getString(R.string.enable)
                    : getResources().getString(R.string.disable));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the listener is not left
        // attached while the fragment is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

}
