package jp.co.telvezo.browser.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * Delete-data entry of the settings; SettingsBaseFragment opens DeleteDataPreferenceDialog for it.
 */
public class DeleteDataDialogPreference extends DialogPreference {

    /**
     * The context and attribute constructor is what inflating it from the settings XML needs.
     */
    public DeleteDataDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
