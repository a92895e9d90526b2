/*
 * Shows the bookmark store as a folder tree and lets the user open, edit, add or delete entries.
 * loadFolder queries the rows whose parent is the current folder, decodes their favicons and hands
 * the items to a fresh BookmarkAdapter, while each folder visited adds a breadcrumb button that
 * carries that folder's id and title. Delete mode switches the list to multiple choice, hides the
 * breadcrumbs and shows the select and delete bar until the back key or exitDeleteMode leaves it.
 * Adding and editing go to AddBookmarkPage with a dialog_action code, and choosing a bookmark
 * returns act4_rslt_tab and act4_rslt_url as the activity result. Listener classes in this package
 * reach the private state through the static accessors.
 */
package jp.co.telvezo.browser.bookmark;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.links.AlertDialogBuilder;
import app.links.AppLog;
import app.menu.TabManager;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import app.browser.store.BookmarksContract;
import app.preferences.BrowserSettings;
import app.util.FilterUtils;

public class BookmarksViewActivity extends Activity {

    /**
     * Action 201 is also the code SaveResultHandler reports as a folder result; the current folder
     * id and title are passed so the new folder is created in the folder being browsed.
     */
    public void onAddFolder(View view) {
        Intent activityIntent = new Intent();
        activityIntent.putExtra("dialog_action", 201);
        activityIntent.putExtra("add_bookmark_folder", currentFolderId);
        activityIntent.putExtra("bookmark_current_folder", currentFolderTitle);
        activityIntent.setClassName(this.getApplicationContext(), AddBookmarkPage.class.getName());

        startActivity(activityIntent);
    }

    /**
     * Choice mode is set first because isInChoiceMode, onKeyUp and onWindowFocusChanged all test
     * it to decide that delete mode is active; setSelectionMode then marks every row, and the
     * buttons are set from the current checks.
     */
    public void onDeleteBookmark(View view) {
        bookmarkList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        findViewById(R.id.select_delete_container).setVisibility(View.VISIBLE);
        setSelectionMode(true);
        updateSelectionButtons();
    }

    /**
     * Works as a toggle: if every item is checked, all are unchecked, otherwise all are checked.
     * With 3 rows and 1 checked, allChecked is false, so all 3 become checked. Both the ListView
     * state and each item's own flag are set, since the adapter and updateSelectionButtons read
     * the item flag.
     */
    public void onSelectAll(View view) {
        boolean selectionStatus = !adapter.allChecked();

        for (int i = 0; i < adapter.getCount(); i++) {
            bookmarkList.setItemChecked(i, selectionStatus);
            BookmarkItem item = (BookmarkItem) adapter.getItem(i);
            item.setChecked(selectionStatus);
        }
        adapter.notifyDataSetChanged();

        updateSelectionButtons();
    }

    /**
     * The positive button of this dialog is wired to DeleteSelectedClickListener in
     * onPrepareDialog.
     */
    public void onSelectDelete(View view) {
        showDialog(DIALOG_DELETE_MULTIPLE);
    }

    /**
     * Folder whose children the list shows; it becomes the parent in the query and the folder for
     * new entries. onCreate starts it at 1 as the root.
     */
    private long currentFolderId;
    private String currentFolderTitle;
    /**
     * Raised before each breadcrumb is added, so the root button gets tag 1; other classes read
     * and reset it through getTagCounter and setTagCounter.
     */
    private int tagCounter;
    private LinearLayout scrollContainer;
    private ListView bookmarkList;
    private Button deleteButton;
    private BookmarkAdapter adapter;

    /**
     * 200 deletes the single row chosen from the context menu and needs args; 201 deletes every
     * checked row.
     */
    private static final int DIALOG_DELETE = 200;
    private static final int DIALOG_DELETE_MULTIPLE = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_bookmark_view);

        scrollContainer = (LinearLayout) this.findViewById(R.id.scroll_container);

        // The list is not loaded here; bookmarkList stays null until onWindowFocusChanged calls
        // loadFolder once the window first gets focus.
        currentFolderId = 1;
        currentFolderTitle = this.getResources().getString(R.string.bookmark);

        tagCounter = 0;
        // The root folder is the first breadcrumb, with tag 1.
        addBreadcrumbButton();

        // Must be found before the first loadFolder, which enables or disables it.
        deleteButton = (Button) findViewById(R.id.delete_item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(final int id, Bundle args) {
        // Called once per dialog id, after which the same dialog is reused for later shows, so
        // anything that depends on the args of one show is set in onPrepareDialog.
        AlertDialog.Builder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.delete);

        int deleteFolderTip = R.string.bookmark_delete_caution;

        switch (id) {
            case DIALOG_DELETE:
                // For this id the args always come from the delete item in onContextItemSelected,
                // which puts isfolder.
                deleteFolderTip = args.getBoolean("isfolder") ?
                        R.string.bookmark_delete_caution_folder : R.string.bookmark_delete_caution;

                builder.setMessage(deleteFolderTip);

                builder.setPositiveButton(R.string.ok, null);
                builder.setNegativeButton(R.string.cancel, null);
                break;

            case DIALOG_DELETE_MULTIPLE:
                builder.setMessage(R.string.bookmark_delete_caution);

                builder.setPositiveButton(R.string.ok, null);
                // Only the multiple delete dialog attaches a listener to its cancel button.
                builder.setNegativeButton(R.string.cancel, new ClearListener(this));
                break;
        }

        AlertDialog dialog = builder.create();
        // A touch outside the dialog does not close it, so it only closes through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    @Deprecated
    protected void onPrepareDialog(int id, final Dialog dialog, final Bundle args) {
        super.onPrepareDialog(id, dialog, args);

        // A listener set directly on this button replaces AlertDialog's own click handling, which
        // is why each listener receives the dialog.
        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        if (id != DIALOG_DELETE && id != DIALOG_DELETE_MULTIPLE) {
            return;
        }
        if (id == DIALOG_DELETE) {
            // The reused dialog keeps the caution it was created with, so it is set per show.
            ((AlertDialog) dialog).setMessage(getString(args.getBoolean("isfolder") ?
                    R.string.bookmark_delete_caution_folder : R.string.bookmark_delete_caution));
        }
        // DeleteClickListener is rebuilt on every show so it gets the id and isfolder of the row
        // chosen this time.
        positiveButton.setOnClickListener(
                id == DIALOG_DELETE ?
                        new DeleteClickListener(this, args, dialog) :
                        new DeleteSelectedClickListener(this, dialog)
        );
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In delete mode the back key only leaves that mode and the event is consumed; otherwise
        // the default handling runs and may close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && bookmarkList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            exitDeleteMode();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bookmarkcontext, menu);
        // Bookmark-only entries are hidden for folder rows, while the folder group is shown for
        // every row.
        menu.setGroupVisible(R.id.BOOKMARK_MENU,
                !((BookmarkItem) adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position)).isFolder());
        menu.setGroupVisible(R.id.FOLDER_MENU, true);
        if (!((BookmarkItem) adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position)).isFolder()) {
            // "Open in new tab" is shown only when the flag is on
            boolean canOpenNewTab = TabManager.getInstance().canAddTab();
            MenuItem itemNewtab = menu.findItem(R.id.open_to_newtab);
            if (!canOpenNewTab) {
                itemNewtab.setVisible(false);
            } else {
                itemNewtab.setVisible(true);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            // The tapped bookmark's url becomes the browser home page.
            case R.id.set_home_text_menu_id: {
                BrowserSettings.getInstance().setHomePage(((BookmarkItem) adapter.getItem(menuInfo.position)).url);
                break;
            }
            case R.id.delete_context_menu_id: {
                // id and isfolder travel in the bundle so onPrepareDialog can choose the message
                // and DeleteClickListener knows what to delete.
                Bundle args = new Bundle();
                args.putLong("id", ((BookmarkItem) adapter.getItem(menuInfo.position)).getId());
                args.putBoolean("isfolder", ((BookmarkItem) adapter.getItem(menuInfo.position)).isFolder());

                showDialog(DIALOG_DELETE, args);
                break;
            }
            // Folders open AddBookmarkPage with action 203 and bookmarks with 202 plus their url;
            // the item's own parent is passed so the page starts in the folder that holds it.
            case R.id.edit_context_menu_id: { // Edit
                int offset = menuInfo.position;

                Intent activityIntent = new Intent();
                BookmarkItem bookmark = (BookmarkItem) adapter.getItem(offset);
                activityIntent.putExtra("_id", bookmark.getId());
                activityIntent.putExtra("title", bookmark.title);
                activityIntent.putExtra("add_bookmark_folder", bookmark.getParent());
                activityIntent.putExtra("bookmark_current_folder", currentFolderTitle);

                if (bookmark.isFolder()) {
                    activityIntent.putExtra("dialog_action", 203);
                } else {
                    activityIntent.putExtra("dialog_action", 202);
                    activityIntent.putExtra("url", bookmark.url);
                }
                activityIntent.setClassName(getApplicationContext(), AddBookmarkPage.class.getName());
                startActivity(activityIntent);
                break;
            }
            case R.id.open_to_newtab: {
                Intent activityIntent = new Intent();
                // Tab value 1 asks the caller to open the url in a new tab; a plain row tap sends
                // 0.
                activityIntent.putExtra("act4_rslt_tab", 1);
                activityIntent.putExtra("act4_rslt_url", ((BookmarkItem) adapter.getItem(menuInfo.position)).url);
                setResult(RESULT_OK, activityIntent);
                finish();
                break;

            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Package accessors used by the listener classes, which cannot reach the private fields.
     */
    static BookmarkAdapter getAdapter(BookmarksViewActivity activity) {
        return activity.adapter;
    }

    static int getTagCounter(BookmarksViewActivity activity) {
        return activity.tagCounter;
    }

    static LinearLayout getScrollContainer(BookmarksViewActivity activity) {
        return activity.scrollContainer;
    }

    static long getCurrentFolderId(BookmarksViewActivity activity) {
        return activity.currentFolderId;
    }

    static ListView getBookmarkList(BookmarksViewActivity activity) {
        return activity.bookmarkList;
    }

    static void setTagCounter(BookmarksViewActivity activity, int tagCounter) {
        activity.tagCounter = tagCounter;
    }

    static void addBreadcrumbButtonStatic(BookmarksViewActivity activity) {
        activity.addBreadcrumbButton();
    }

    static void updateSelectionButtonsStatic(BookmarksViewActivity activity) {
        activity.updateSelectionButtons();
    }

    static void exitDeleteModeStatic(BookmarksViewActivity activity) {
        activity.exitDeleteMode();
    }

    static void loadFolderStatic(BookmarksViewActivity activity, long parentId, String parentTitle) {
        activity.loadFolder(parentId, parentTitle);
    }

    /**
     * bookmarkList is created in the first loadFolder, so it is null before the window first gets
     * focus.
     */
    static boolean isInChoiceMode(BookmarksViewActivity activity) {
        return activity.bookmarkList != null && activity.bookmarkList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
    }

    /**
     * Deletes a folder with its whole subtree: every descendant id is collected first, each one is
     * deleted, and the given parent is deleted last. For folder 5 holding folder 7, which holds
     * bookmark 9, the list is [7, 9] and 5 goes last. An IllegalStateException is logged and gives
     * false.
     */
    static boolean deleteBookmarkTree(BookmarksViewActivity activity, Context context, ContentResolver contentResolver, final long parent) {
        boolean success = true;

        try {
            Uri uri = BookmarksContract.contentUri;

            ArrayList<Long> list = new ArrayList<Long>();
            activity.collectDescendantIds(contentResolver, parent, list);

            for (long id : list) {
                if (-1 == contentResolver.delete(uri, "_id=?", new String[]{String.valueOf(id)})) {
                    return false;
                }
            }

            if (-1 == contentResolver.delete(uri, "_id=?", new String[]{String.valueOf(parent)})) {
                return false;
            }
        } catch (IllegalStateException e) {
            AppLog.logError("BookmarksViewActivity", "id" + parent);
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Reads currentFolderId and currentFolderTitle, so loadFolder must run before it, as
     * BookmarkItemClickListener does. The scroll is posted so it runs after the new button has
     * been laid out, letting the bar show the newest crumb.
     */
    private void addBreadcrumbButton() {
        Button button = new Button(this);
        button.setText(currentFolderTitle);
        button.setTag(++tagCounter);
        button.setOnClickListener(new FolderClickListener(this, currentFolderId, currentFolderTitle));
        scrollContainer.addView(button);

        final HorizontalScrollView scroller = (HorizontalScrollView) findViewById(R.id.scroller);
        scroller.post(new ScrollToEndTask(this, scroller));
    }

    /**
     * setSelectionMode(false) also unchecks every item, so entering delete mode later starts with
     * no checks.
     */
    private void exitDeleteMode() {
        findViewById(R.id.select_delete_container).setVisibility(View.GONE);
        setSelectionMode(false);

        bookmarkList.clearChoices();
        bookmarkList.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    /**
     * Depth-first walk: each child id is added before that child's own descendants, and one cursor
     * stays open per level until its children are done. The finally block closes the cursor even
     * when a query throws.
     */
    private void collectDescendantIds(ContentResolver contentResolver, final long parent, final List<Long> list) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    BookmarksContract.contentUri,
                    new String[]{"_id"},
                    "parent='" + parent + "'",
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    list.add(Long.valueOf(id));
                    collectDescendantIds(contentResolver, id, list);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reloading on focus picks up changes made in AddBookmarkPage; it is skipped in delete
        // mode because a reload builds new items and would drop their checks.
        if (hasFocus) {
            boolean listChoiceMode = bookmarkList != null && bookmarkList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;

            if (!listChoiceMode) {
                loadFolder(currentFolderId, currentFolderTitle);
            }
        }
    }

    /**
     * The list view is set up on the first call only; later calls just change the folder and
     * rebuild the items.
     */
    private void loadFolder(long parentId, String parentTitle) {
        if (bookmarkList == null) {
            bookmarkList = (ListView) findViewById(R.id.bookmark_list);
            bookmarkList.setOnItemClickListener(new BookmarkItemClickListener(this));
            registerForContextMenu(bookmarkList);
        }

        currentFolderId = parentId;
        currentFolderTitle = parentTitle;

        List<BookmarkItem> list = new ArrayList<>();

        Cursor cursor = null;
        try {

            String selection = "parent='" + currentFolderId + "'";
            // All columns are read and rows are sorted by the folder column in descending order.
            cursor = this.getContentResolver().query(
                    BookmarksContract.contentUri,
                    null,
                    selection,
                    null,
                    "folder desc"
            );
            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                while (!cursor.isAfterLast()) {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    int folder = cursor.getInt(cursor.getColumnIndex("folder"));
                    long parent = cursor.getLong(cursor.getColumnIndex("parent"));
                    int visited = cursor.getInt(cursor.getColumnIndex("visited"));
                    long dateLong = cursor.getLong(cursor.getColumnIndex("date"));
                    byte[] byteArray = cursor.getBlob(cursor.getColumnIndex("favicon"));
                    Bitmap favicon = null;
                    if (byteArray != null) {
                        // Before API 28 BitmapFactory decodes the blob; from 28 ImageDecoder does,
                        // and a decode error leaves the row without a favicon.
                        if (!FilterUtils.isApi28OrLater()) {
                            favicon = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        } else {
                            try {
                                favicon = ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(byteArray)));
                            } catch (IOException e) {
                                favicon = null;
                            }
                        }
                    }

                    list.add(
                            new BookmarkItem(
                                    id,
                                    favicon,
                                    title,
                                    url,
                                    folder,
                                    parent,
                                    visited,
                                    dateLong
                            )
                    );

                    cursor.moveToNext();
                    count++;
                }

                // The delete button is enabled only when the folder has at least one row; an empty
                // result disables it.
                if (count > 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
            } else {
                deleteButton.setEnabled(false);
            }
        } catch (Exception e) {
            // The list keeps the rows read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A new adapter is built on every load, even after an exception, and the adapter field now
        // points at it, so the accessors return the list just shown.
        adapter = new BookmarkAdapter(getApplicationContext(), R.layout.row_bookmark_view_list, list);
        bookmarkList.setAdapter(adapter);
    }

    private void setSelectionMode(boolean inSelectionMode) {

        View scrollContainer = findViewById(R.id.scroll_container);
        // The breadcrumb bar is hidden in selection mode so folders cannot be changed while items
        // are checked.
        scrollContainer.setVisibility(inSelectionMode ? View.GONE : View.VISIBLE);


        // Every row is marked or unmarked; leaving the mode also clears each check so nothing
        // stays selected.
        for (int i = 0; i < adapter.getCount(); i++) {
            ((BookmarkItem) adapter.getItem(i)).setMarked(inSelectionMode);

            if (!inSelectionMode) {
                ((BookmarkItem) adapter.getItem(i)).setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Delete stays disabled until at least one item is checked, and the select-all button reads
     * release_all only while every item is checked, matching the toggle in onSelectAll.
     */
    private void updateSelectionButtons() {
        boolean hasSelection = false;

        for (int i = 0; i < adapter.getCount(); i++) {
            BookmarkItem item = (BookmarkItem) adapter.getItem(i);
            if (item.isChecked()) {
                hasSelection = true;
                break;
            }
        }
        View deleteItem = findViewById(R.id.delete_selection);
        deleteItem.setEnabled(hasSelection);

        Button button = (Button) findViewById(R.id.select_all);

        if (adapter.allChecked()) {
            button.setText(this.getResources().getString(R.string.release_all));
        } else {
            button.setText(this.getResources().getString(R.string.select_all));
        }
    }

}
