/*
 * Preference dialog for editing the home page address. onCreateDialog captures the activity and
 * installs the view from onCreateDialogView, which fills the address field from BrowserSettings
 * and hooks up the current-page button. The static accessors let the OK and current-page listeners
 * read that context and field. The positive button uses DialogButtonListener, built with this
 * fragment and the value 3, while onDialogClosed itself saves nothing.
 */
package app.preferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.preference.PreferenceDialogFragmentCompat;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class HomePageDialog extends PreferenceDialogFragmentCompat {

    private Context context;
    private EditText addressField;

    // Accessors for the listeners attached to this dialog
    static Context getDialogContext(HomePageDialog dialog) {
        return dialog.context;
    }

    static EditText getAddressField(HomePageDialog dialog) {
        return dialog.addressField;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before the view is built, because the listeners read it through getDialogContext.
        context = getActivity();
        final AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // The view is inflated again here and installed with no padding; since onCreateDialogView
        // reassigns addressField, the accessors return the field in this installed view.
        dialog.setView(onCreateDialogView(context), 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setTitle(R.string.set_homepage);
        builder.setPositiveButton(R.string.ok, new DialogButtonListener(this, 3));
        builder.setNegativeButton(R.string.cancel, null);
    }

    @Override
    protected View onCreateDialogView(Context context) {
        View dialogView = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            dialogView = inflater.inflate(R.layout.dialog_preference_homepage, null);
            addressField = dialogView.findViewById(R.id.home_address);
            addressField.setText(BrowserSettings.getInstance().getHomePage());
            // Adding the URI variation to the text class gives a keyboard suited to web addresses.
            addressField.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
            AppCompatButton currentPage = dialogView.findViewById(R.id.this_page);
            currentPage.setOnClickListener(new HomePageClickListener(this));
        }
        // Falls back to the default preference view when no inflater is available, in which case
        // addressField is not reassigned.
        return dialogView == null ? super.onCreateDialogView(context) : dialogView;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

}
