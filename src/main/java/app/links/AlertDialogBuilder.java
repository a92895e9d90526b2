/*
 * AlertDialog builder that applies the app's AndroidX dialog theme to every dialog it builds.
 */
package app.links;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(final Context context) {
        super(context, R.style.AndroidXDialogTheme);
    }
}
