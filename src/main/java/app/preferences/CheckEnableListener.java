/*
 * Keeps a button enabled exactly while its checkbox is checked, so OK in the agreement dialog
 * needs the box ticked first.
 */
package app.preferences;

import android.widget.Button;
import android.widget.CompoundButton;

class CheckEnableListener implements CompoundButton.OnCheckedChangeListener {
    final Button button;

    CheckEnableListener(AgreementDialogShowListener agreementDialogShowListener, Button button) {
        this.button = button;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        button.setEnabled(isChecked);
    }
}
