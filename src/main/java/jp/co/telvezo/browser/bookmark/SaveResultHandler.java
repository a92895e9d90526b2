package jp.co.telvezo.browser.bookmark;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import app.util.FilterUtils;

/**
 * Handles the result of save operations and displays appropriate messages
 */
class SaveResultHandler extends Handler {
    // Page the result toasts are shown on
    private final AddBookmarkPage page;

    /**
     * @param page Page the toasts are shown on
     * @param looper Looper the handler runs on
     */
    SaveResultHandler(final AddBookmarkPage page, final Looper looper) {
        // Messages are handled on the looper passed in, not necessarily the main thread.
        super(looper);
        this.page = page;
    }

    /**
     * Shows a toast for a save result
     * @param message what: action, arg1: 1 on success
     */
    @Override
    public void handleMessage(final Message message) {
        int resId;

        switch (message.what) {
            // 200 and 202 are bookmark actions, 201 and 203 folder actions; the same codes are
            // passed as "dialog_action".
            case 200: // Bookmark results
            case 202:
                if (1 == message.arg1) {
                    // From API 31 on, the separate android12plus strings are used.
                    if (FilterUtils.isApi31OrLater()) {
                        resId = R.string.save_bookmark_complete_android12plus;
                    } else {
                        resId = R.string.save_bookmark_complete;
                    }
                } else {
                    if (FilterUtils.isApi31OrLater()) {
                        resId = R.string.save_not_complete_android12plus;
                    } else {
                        resId = R.string.save_not_complete;
                    }
                }
                break;

            case 201: // Folder results
            case 203:
                if (1 == message.arg1) {
                    if (FilterUtils.isApi31OrLater()) {
                        resId = R.string.save_folder_complete_android12plus;
                    } else {
                        resId = R.string.save_folder_complete;
                    }
                } else {
                    if (FilterUtils.isApi31OrLater()) {
                        resId = R.string.save_folder_not_complete_android12plus;
                    } else {
                        resId = R.string.save_folder_not_complete;
                    }
                }
                break;

            default:
                // Any other what value shows no toast.
                return;
        }

        Toast.makeText(page, resId, Toast.LENGTH_LONG).show();
    }
}
