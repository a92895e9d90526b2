package jp.co.telvezo.browser.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * Home page entry of the settings; SettingsBaseFragment opens HomePageDialog for it.
 */
public class HomePageEditTextPreference extends DialogPreference {

    /**
     * Inflated from the settings XML through this constructor.
     */
    public HomePageEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the home page URL under "home_page", the key BrowserSettings.getHomePage reads, and
     * shows it as the summary.
     */
    public void persistValue(String value) {
        // apply saves in the background, but getString sees the new value at once.
        getSharedPreferences().edit().putString("home_page", value).apply();
        setSummary(value);
    }
}
