/*
 * Asks the user to confirm deleting data. Its OK button uses listener type 1, which calls
 * `clearSelectedData`. That method reads the BitSet stored under "checkList" in the arguments, as
 * `DeleteDataPreferenceDialog` puts it there. Bit 0 removes cookies, bit 1 removes favicons and
 * the current WebView's cache, and bit 2 clears geolocation permissions. A completion toast
 * follows.
 */
package app.preferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.BitSet;

import app.browser.store.WebIconStore;
import app.links.AppLog;
import app.menu.TabManager;
import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class ClearDataDialogFragment extends DialogFragment {

    private static final String TAG = ClearDataDialogFragment.class.getSimpleName();

    /**
     * 選択結果に応じたデータを削除する。
     */
    static void clearSelectedData(ClearDataDialogFragment fragment) {

        BitSet selection = null;
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            Serializable serial = bundle.getSerializable("checkList");
            if (serial instanceof BitSet) {
                selection = (BitSet) serial;
            }
        }

        // A missing or non-BitSet argument is logged and the method returns before any deletion or
        // toast.
        if (selection == null) {
            AppLog.logInfo(TAG, "argument(check list) is invalid.");
            return;
        }

        if (selection.get(0)) {
            CookieManager.getInstance().removeAllCookie();
        }
        if (selection.get(1)) {
            // API 18 and later clear icons through the app's own icon store instead of
            // `WebIconDatabase`.
            if (FilterUtils.isApi18OrLater()) {
                WebIconStore.getInstance().clearIcons();
            } else {
                WebIconDatabase.getInstance().removeAllIcons();
            }

            // キャッシュクリア
            WebView v = TabManager.getInstance().getCurrentWebView();
            // Only the WebView of the current tab has its cache cleared, and passing true also
            // deletes the cache files on disk. Nothing happens when no WebView is current.
            if(v != null) {
                v.clearCache(true);
            }
        }
        if (selection.get(2)) {
            GeolocationPermissions.getInstance().clearAll();
        }

        // The completion message differs on API 31 and later.
        int id = !FilterUtils.isApi31OrLater() ? R.string.clear_complete : R.string.clear_complete_android12plus;
        Toast.makeText(fragment.getActivity(), fragment.getString(id), Toast.LENGTH_LONG).show();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Context context = getContext();
        if (context == null) {

            // The dialog cannot be built without a context, so this fails immediately.
            throw new IllegalStateException("Context is Null.");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(getText(R.string.remove_data))
                .setMessage(getText(R.string.want_delete_selection))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok), new DialogButtonListener(this, 1));

        Dialog dialog = builder.show();
        // Touches outside the dialog do not cancel it, so the user must choose one of the buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
