package jp.co.telvezo.browser.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * @class BookmarkItemClickListener
 * @brief Handles item clicks in the folder picker and the bookmark list
 */
class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    // 0: folder list of AddBookmarkPage, otherwise the bookmark list
    public int mode = 0;
    final Object owner;

    public BookmarkItemClickListener(final Activity activity, final int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    /**
     * This constructor always sets mode 1, the bookmark list.
     */
    public BookmarkItemClickListener(final BookmarksViewActivity activity) {
        this.mode = 1;
        this.owner = activity;
    }

    /**
     * Handles a click on a list row
     * @param parent - list view
     * @param view - clicked row
     * @param position - row position
     * @param id - row id
     */
    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        switch (mode) {
            case 0:
                // Mode 0 passes the row id, not its position, to select a folder.
                AddBookmarkPage.selectFolder((AddBookmarkPage) owner, id);
                break;

            default:
                // All other modes treat the owner as BookmarksViewActivity; the cast fails for any
                // other activity.
                BookmarkItem item = (BookmarkItem) BookmarksViewActivity.getAdapter((BookmarksViewActivity) owner).getItem(position);
                if (!BookmarksViewActivity.isInChoiceMode((BookmarksViewActivity) owner)) {
                    if (item.isFolder()) {
                        // Opening a folder loads it first, then adds its breadcrumb button using
                        // the just-updated current folder id and title.
                        BookmarksViewActivity.loadFolderStatic((BookmarksViewActivity) owner, item.getId(), item.title);
                        BookmarksViewActivity.addBreadcrumbButtonStatic((BookmarksViewActivity) owner);
                    } else {
                        Intent activityIntent = new Intent();
                        // Tab flag 0 asks the caller to open the URL in the current tab.
                        activityIntent.putExtra("act4_rslt_tab", 0);
                        activityIntent.putExtra("act4_rslt_url", item.url);

                        ((BookmarksViewActivity) owner).setResult(Activity.RESULT_OK, activityIntent);
                        ((BookmarksViewActivity) owner).finish();
                    }
                } else {
                    // Toggle the item's check in choice mode
                    ((BookmarkItem) BookmarksViewActivity.getAdapter((BookmarksViewActivity) owner).getItem(position)).toggleChecked();
                    // Refreshing the rows and buttons after a toggle keeps the checkboxes and the
                    // delete and select-all buttons in step.
                    BookmarksViewActivity.getAdapter((BookmarksViewActivity) owner).notifyDataSetChanged();
                    BookmarksViewActivity.updateSelectionButtonsStatic((BookmarksViewActivity) owner);
                }
        }
    }

}
