/*
 * Shows the text-size and zoom-scale list preferences and keeps each summary set to the readable
 * label of its stored value. Summaries are refreshed on resume and again on every
 * shared-preference change while the screen is visible. The change listener is registered in
 * `onResume` and removed in `onPause`, so no callbacks arrive while the screen is paused.
 * `onCreatePreferences` must run first, because it fills the two fields that `updateSummaries`
 * reads.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

// アクセシビリティ fragment
public class AccessibilityPreferenceFragment
        extends SettingsBaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    // text size
    private ListPreference    textSizePref;
    // zoom scale
    private ListPreference    zoomScalePref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // add preferences
        addPreferencesFromResource(R.xml.accessibility_preference);
        // These keys must match the preference XML; a missing key leaves the field null and
        // `updateSummaries` would fail on it.
        textSizePref      = (ListPreference)getPreferenceScreen().findPreference("text_size");
        zoomScalePref     = (ListPreference)getPreferenceScreen().findPreference("zoom_scale");
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceScreen screen = getPreferenceScreen();
        SharedPreferences prefs = screen.getSharedPreferences();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The summaries are refreshed before the listener is registered, so values changed while
        // the screen was away are shown at once.
        updateSummaries();
        PreferenceScreen screen = getPreferenceScreen();
        SharedPreferences prefs = screen.getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // summary を更新
        updateSummaries();
    }

    private void updateSummaries() {
        textSizePref.setSummary(lookupValue(textSizePref.getValue(), R.array.text_size, R.array.text_size_value));
        zoomScalePref.setSummary(lookupValue(zoomScalePref.getValue(), R.array.zoom_scale, R.array.zoom_scale_value));
    }

    /**
     * Treats the value and label arrays as parallel lists. If the stored value equals values[2],
     * the method returns labels[2]. When nothing matches it returns null, which clears the
     * summary. `value` must be non-null because it is dereferenced.
     */
    private String lookupValue(String value, int labelId, int valueId) {
        Resources resources = getResources();
        String[] values = resources.getStringArray(valueId);
        String[] labels = resources.getStringArray(labelId);
        for(int i=0; i<values.length; i++) {
            if(value.equals(values[i])) {
                return labels[i];
            }
        }
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.accessibility);
    }
}
