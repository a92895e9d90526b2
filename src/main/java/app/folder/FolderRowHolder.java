/*
 * Caches the radio button and title of one folder row, so a recycled row can be rebound without
 * searching its view tree.
 */
package app.folder;

import android.widget.RadioButton;
import android.widget.TextView;

class FolderRowHolder {

    RadioButton radioButton;
    TextView title;

    // synthetic constructor
    FolderRowHolder(final FolderListAdapter folderListAdapter) {
    }
}
