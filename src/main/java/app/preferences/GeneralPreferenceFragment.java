/*
 * Shows the general settings: a home-page entry and a checkbox that shows or hides the pict area.
 * The home-page summary is rebuilt from `BrowserSettings` on each resume, so a page set elsewhere
 * appears on return. When a change for "show_pict_area" arrives, the checkbox's state is written
 * back under the same key.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.preference.HomePageEditTextPreference;

public class GeneralPreferenceFragment extends SettingsBaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** ホームページ設定 */
    private HomePageEditTextPreference homePagePref;
    private CheckBoxPreference            pictAreaPref;

    @Override
    public void onResume() {
        super.onResume();
        updateHomePageSummary();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // add preferences
        addPreferencesFromResource(R.xml.general_preference);
        homePagePref = (HomePageEditTextPreference) getPreferenceScreen().findPreference("home_page");
        pictAreaPref = (CheckBoxPreference) getPreferenceScreen().findPreference("show_pict_area");
        // The checkbox summary switches between the "show" and "hide" texts to match its state.
        pictAreaPref.setSummaryOn(getResources().getString(R.string.show));
        pictAreaPref.setSummaryOff(getResources().getString(R.string.hide));
    }

    public void updateHomePageSummary() {
        // Requires `BrowserSettings` to have been initialized, since `getHomePage` reads its
        // preferences.
        homePagePref.setSummary(BrowserSettings.getInstance().getHomePage());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored; only this one is rewritten from the checkbox.
        if ("show_pict_area".equals(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("show_pict_area", pictAreaPref.isChecked());
            editor.apply();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.general);
    }
}
