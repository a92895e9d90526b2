package jp.co.telvezo.browser.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * Privacy policy entry of the settings; SettingsBaseFragment opens PrivacyPolicyPreferenceDialog for it.
 */
public class PrivacyPolicyPreference extends DialogPreference {

    /**
     * The context and attribute constructor is what inflating it from the settings XML needs.
     */
    public PrivacyPolicyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
