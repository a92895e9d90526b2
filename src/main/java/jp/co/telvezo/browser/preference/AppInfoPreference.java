package jp.co.telvezo.browser.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * App info entry of the settings; SettingsBaseFragment opens AppInfoDialogFragment for it.
 */
public class AppInfoPreference extends DialogPreference {

    /**
     * The two-argument constructor lets the settings XML inflate this entry.
     */
    public AppInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
