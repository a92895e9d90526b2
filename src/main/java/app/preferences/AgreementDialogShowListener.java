/*
 * Disables the agreement dialog's OK button when the dialog appears and wires the agree checkbox
 * so that ticking it enables the button again.
 */
package app.preferences;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

class AgreementDialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;

    AgreementDialogShowListener(PrivacyPolicyDialog privacyPolicyDialog, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // AlertDialog creates its buttons only once it is shown, so the button is fetched here.
        // Without a checkBoxAgree view the button simply stays disabled.
        final Button button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        final CheckBox checkBox = this.dialog.findViewById(R.id.checkBoxAgree);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CheckEnableListener(this, button));
        }
    }
}
