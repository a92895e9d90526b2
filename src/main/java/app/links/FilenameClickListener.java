/*
 * Handles OK in the file-name dialog. It trims the entered name and either starts a download, or
 * flags the field with an error and leaves the dialog open. The file name sent is the trimmed text
 * followed by the extension label the dialog shows, and the MIME type is the one the helper stored
 * when it built the dialog.
 */
package app.links;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

class FilenameClickListener implements View.OnClickListener {

    final DownloadHelper owner;
    final EditText filenameInput;
    final TextView mimeTypeView;
    final String url;
    final AlertDialog dialog;

    // synthetic constructor
    FilenameClickListener(final DownloadHelper downloadHelper, final EditText editText, final TextView textView, final String url, final AlertDialog alertDialog) {
        this.owner = downloadHelper;
        this.filenameInput = editText;
        this.mimeTypeView = textView;
        this.url = url;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(final View v) {
        // Append the shown extension to the entered file name.
        final Editable edit = (filenameInput != null)? filenameInput.getEditableText() : null;
        final String filename = (edit != null)? edit.toString() : null;
        final String trimmedFilename = UrlUtils.trimWhitespace((filename != null)? filename : "");
        // For example, a name of "report" with the label ".pdf" downloads as "report.pdf". A
        // missing label view adds nothing to the name.
        if (!TextUtils.isEmpty(trimmedFilename)) {
            final String extension;
            if (this.mimeTypeView == null) {
                extension = null;
            }
            else {
                final CharSequence mimeTypeText = this.mimeTypeView.getText();
                extension = (mimeTypeText == null)? null : mimeTypeText.toString();
            }
            DownloadHelper.startDownload(this.owner, DownloadHelper.getContext(this.owner), this.url,
                trimmedFilename + ((extension != null)? extension : ""), DownloadHelper.getPendingMimeType(this.owner));
            // Dismissal happens only on this path, so a failed name check keeps the dialog open.
            this.dialog.dismiss();
        }
        else {
            // This path calls filenameInput directly, so it needs the edit field to exist.
            this.filenameInput.setError(DownloadHelper.getContext(this.owner).getResources().getText(R.string.download_needs_name));
        }
    }
}
