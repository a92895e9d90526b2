package jp.co.telvezo.browser.preference;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.preferences.BrowserSettings;
import app.preferences.SettingsFragment;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

/**
 * Settings screen: shows SettingsFragment in the preference_container that the sub-screens
 * replace into.
 */
public class SettingsPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity can start on its own, so the settings are set up as BrowserTabGroup does.
        BrowserSettings.getInstance().initialize(getApplicationContext());
        FrameLayout container = new FrameLayout(this);
        // The fragment transactions replace into this id, so it must be set before any commit.
        container.setId(R.id.preference_container);
        setContentView(container);
        // On recreation the fragment manager restores the shown screen; replacing again would
        // reset it to the top screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preference_container, new SettingsFragment()).commit();
        }
    }
}
