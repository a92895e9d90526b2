package jp.co.telvezo.browser.bookmark;

import android.content.DialogInterface;

/**
 * Handles the cancel operation in the bookmark page
 */
class CancelDismissListener implements DialogInterface.OnCancelListener {
    private final AddBookmarkPage page;

    CancelDismissListener(final AddBookmarkPage page) {
        this.page = page;
    }

    /**
     * Handles the cancel operation
     * @param dialogInterface - Dialog interface
     */
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // The dialog is dismissed before the page closes, so cancelling also ends the page.
        dialogInterface.dismiss();
        page.finish();
    }
}
