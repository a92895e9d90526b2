/*
 * Activity that shows one dialog to add or edit a bookmark or folder. The dialog id comes from the
 * "dialog_action" extra: 200 adds a page, 201 adds a folder, 202 edits a bookmark and 203 edits a
 * folder. onCreate reads the extras and shows the dialog. onCreateDialog builds it and replaces
 * the button handlers. onPrepareDialog binds the fields and builds the folder tree for the picker.
 * saveBookmark validates the input and hands a message to a BookmarkSaver thread, which reports
 * back to SaveResultHandler on the main looper. Static accessors let the listener classes reach
 * private state.
 */
package jp.co.telvezo.browser.bookmark;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;

import app.browser.store.BookmarksContract;
import app.folder.FilenameFilter;
import app.folder.FolderItem;
import app.folder.FolderListAdapter;
import app.links.AlertDialogBuilder;
import app.links.UrlUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class AddBookmarkPage extends Activity implements View.OnFocusChangeListener, DialogInterface.OnKeyListener {
    /**
     * Serves both as the dialog id and as the what of the save message.
     */
    private int dialogAction;
    /**
     * Parent folder id, which defaults to 1, the root folder.
     */
    private long parentFolderId;
    /**
     * Id of the item being edited, or -1 when adding. It is left out of the folder list.
     */
    private long bookmarkId;
    private EditText titleEdit = null;
    private EditText urlEdit = null;
    private Button folderButton = null;
    private RelativeLayout folderListWrapper = null;
    private ListView folderList = null;
    private FolderListAdapter folderAdapter = null;
    private ArrayList folders = null;
    /**
     * Index in folderAdapter of the folder last marked as checked.
     */
    private int selectedFolderIndex = 0;
    private Handler handler;

    public AddBookmarkPage() {
    }

    static boolean isEditMode(AddBookmarkPage page) {
        return page.dialogAction == 202 || page.dialogAction == 203;
    }

    /**
     * Returns false before onPrepareDialog has bound the wrapper.
     */
    static boolean isFolderListVisible(AddBookmarkPage page) {
        if (page.folderListWrapper != null && page.folderListWrapper.getVisibility() == View.VISIBLE) {
            return true;
        }

            return false;

    }

    /**
     * Checks the item whose id matches folderId and unchecks all others. If no item matches,
     * everything is unchecked and selectedFolderIndex keeps its old value.
     */
    static void selectFolder(AddBookmarkPage page, long folderId) {
        int index = 0;
        for(; index < page.folderAdapter.getCount(); ++index) {
            long itemId = page.folderAdapter.getItemId(index);
            FolderItem item = (FolderItem)page.folderAdapter.getItem(index);
            if (itemId == folderId) {
                item.setChecked(true);
                page.selectedFolderIndex = index;
            } else {
                item.setChecked(false);
            }
        }

        page.folderAdapter.notifyDataSetChanged();
    }

    private void setFolderPickerVisible(boolean isVisible) {
        int index;
        // Showing the picker re-checks the item matching parentFolderId rather than the last
        // tapped one. It also makes both text fields unfocusable, so focus and typing move away
        // from them.
        if (isVisible) {

            for(index = 0; index < this.folderAdapter.getCount(); ++index) {
                if (((FolderItem)this.folderAdapter.getItem(index)).id == this.parentFolderId) {
                    ((FolderItem)this.folderAdapter.getItem(index)).setChecked(true);
                    this.selectedFolderIndex = index;
                } else {
                    ((FolderItem)this.folderAdapter.getItem(index)).setChecked(false);
                }
            }

            this.folderAdapter.notifyDataSetChanged();
            this.titleEdit.setFocusable(false);
            this.urlEdit.setFocusable(false);
            this.folderButton.requestFocus();
            this.folderListWrapper.setVisibility(View.VISIBLE);
        } else {
            // Hiding the picker restores touch focus to both fields and returns focus to the
            // title.
            this.titleEdit.setFocusable(true);
            this.titleEdit.setFocusableInTouchMode(true);
            this.urlEdit.setFocusable(true);
            this.urlEdit.setFocusableInTouchMode(true);
            this.titleEdit.requestFocusFromTouch();
            this.folderListWrapper.setVisibility(View.GONE);
        }

    }

    /**
     * Title is always required. URL is required and must normalize to non-null, except in folder
     * mode. For example, with action 201, title "Work" and an empty URL, the save starts and "url"
     * may be null. Returns true once the background save has started, and false after setting the
     * field errors.
     */
    boolean saveBookmark() {
        if (this.handler == null) {
            this.handler = new SaveResultHandler(this, Looper.getMainLooper());
        }

        String titleStr = UrlUtils.trimWhitespace(this.titleEdit.getText().toString());
        String urlText = UrlUtils.trimWhitespace(this.urlEdit.getText().toString());
        boolean titleEmpty = titleStr.isEmpty();
        boolean urlEmpty = urlText.isEmpty();
        String urlStr = UrlUtils.normalizeUrl(urlText);
        if (!titleEmpty && (!urlEmpty || this.isFolderMode()) && (urlStr != null || this.isFolderMode())) {
            Bundle data = new Bundle();
            // The item id comes from the intent, so it is -1 when adding.
            data.putLong("_id", this.getIntent().getLongExtra("_id", -1L));
            data.putString("title", titleStr);
            data.putString("url", urlStr);
            data.putInt("folder", this.isFolderMode() ? 1 : 0);
            data.putLong("parent", this.parentFolderId);
            // The what of the message is dialogAction, so the handler knows which kind of save
            // finished.
            Message msg = Message.obtain(this.handler, this.dialogAction);
            msg.setData(data);
            this.getApplicationContext();
            (new Thread(new BookmarkSaver(this, msg))).start();
            return true;
        } else {
            if (titleEmpty) {
                String msg = this.getResources().getText(R.string.bookmark_needs_title).toString();
                this.titleEdit.setError(this.errorText(msg));
            }

            // The URL error is set whenever the URL is empty or cannot be normalized.
            if (urlEmpty || urlStr == null) {
                String msg = this.getResources().getText(R.string.bookmark_needs_url).toString();
                this.urlEdit.setError(this.errorText(msg));
            }

            return false;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        boolean listVisible = this.folderListWrapper != null && this.folderListWrapper.getVisibility() == View.VISIBLE;
        // Releasing back closes the folder picker instead of the dialog.
        if (listVisible && KeyEvent.ACTION_UP == action && KeyEvent.KEYCODE_BACK == keyCode) {
            this.setFolderPickerVisible(false);
            return true;
        } else {
            // Other keys, and key-down events, are not consumed, so the dialog handles them
            // normally.
            return false;
        }
    }

    @Deprecated
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        this.titleEdit = (EditText)dialog.findViewById(R.id.addbookmark_label);
        this.titleEdit.setOnFocusChangeListener(this);
        this.titleEdit.setFilters(new InputFilter[]{new FilenameFilter(this)});
        this.urlEdit = (EditText)dialog.findViewById(R.id.addbookmark_url);
        this.urlEdit.setOnFocusChangeListener(this);
        this.urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        this.folderButton = (Button)dialog.findViewById(R.id.addbookmark_forlder);
        this.folderList = (ListView)dialog.findViewById(R.id.folder_list);
        this.folderListWrapper = (RelativeLayout)dialog.findViewById(R.id.folder_list_wrapper);
        this.folders = new ArrayList();
        // The root folder (id 1) sits at depth 0. Its direct subfolders are loaded with depth 1,
        // so they get depth 2.
        this.folders.add(new FolderItem(1L, (String) this.getResources().getText(R.string.bookmark_folder_root), 0));
        this.loadFolders(this.getContentResolver(), 1L, this.folders, 1, this.bookmarkId);
        Iterator iterator = this.folders.iterator();

        while(iterator.hasNext()) {
            FolderItem folder = (FolderItem)iterator.next();
            // The first check mark follows the current parent folder.
            folder.setChecked(folder.id == this.parentFolderId);
        }

        this.folderAdapter = new FolderListAdapter(this, R.layout.row_folder_list, this.folders);
        this.folderList.setAdapter(this.folderAdapter);
        this.folderList.setOnItemClickListener(new BookmarkItemClickListener(this, 0));
        this.folderButton.setOnClickListener(new AddBookmarkClickListener(this, 2));
        // The button label comes from the "bookmark_current_folder" extra and falls back to the
        // root folder's name.
        String currentFolder = this.getIntent().getStringExtra("bookmark_current_folder");
        if (currentFolder != null) {
            this.folderButton.setText(currentFolder);
        } else {
            this.folderButton.setText(R.string.bookmark_folder_root);
        }

        // Case 203 falls through into 201, so editing a folder fills the title and then hides the
        // URL field. Adding a folder (201) leaves the title empty.
        switch(id) {
            case 200:
            case 202:
                this.titleEdit.setText(this.getIntent().getStringExtra("title"));
                this.urlEdit.setText(this.getIntent().getStringExtra("url"));
                break;
            case 203:
                this.titleEdit.setText(this.getIntent().getStringExtra("title"));
            case 201:
                this.urlEdit.setVisibility(View.GONE);
        }

    }

    static Button getFolderButton(AddBookmarkPage page) {
        return page.folderButton;
    }

    static ArrayList getFolders(AddBookmarkPage page) {
        return page.folders;
    }

    static int getSelectedFolderIndex(AddBookmarkPage page) {
        return page.selectedFolderIndex;
    }

    static void setParentFolderId(AddBookmarkPage page, long folderId) {
        page.parentFolderId = folderId;
    }

    static void changeFolderPickerVisibility(AddBookmarkPage page, boolean isVisible) {
        page.setFolderPickerVisible(isVisible);
    }

    /**
     * Colours the whole message white; a null message stays null.
     */
    private SpannableStringBuilder errorText(String msg) {
        if (msg == null) {
            return null;
        }

            int color = getResources().getColor(R.color.white);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            SpannableStringBuilder builder = new SpannableStringBuilder(msg);
            builder.setSpan(span, 0, msg.length(), 0);
            return builder;


    }

    // Recursively collects subfolders, skipping the bookmark being edited
    private void loadFolders(ContentResolver contentResolver, long folderId, ArrayList folders, int depth, long bookmarkId) {
        Cursor cursor = null;

        try {
            // The query selects only folder rows whose parent is folderId.
            cursor = contentResolver.query(BookmarksContract.contentUri, new String[]{"_id", "title"}, "parent='" + folderId + "' AND folder='1'", null, null);
            if (cursor.moveToFirst()) {
                int childDepth = depth + 1;

                while(!cursor.isAfterLast()) {
                    long childId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String childTitle = cursor.getString(cursor.getColumnIndex("title"));
                    if (bookmarkId != childId) {
                        folders.add(new FolderItem(childId, childTitle, childDepth));
                        this.loadFolders(contentResolver, childId, folders, childDepth, bookmarkId);
                    }

                    cursor.moveToNext();
                }
            }
        } finally {
            // The cursor is closed even when reading or recursion throws.
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Folder mode covers adding (201) and editing (203) a folder, which have no URL.
     */
    private boolean isFolderMode() {
        if (this.dialogAction != 201 && this.dialogAction != 203) {
            return false;
        } else {
            return true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults: adding a page (200), the root folder as parent (1), and no item id (-1).
        this.dialogAction = this.getIntent().getIntExtra("dialog_action", 200);
        this.parentFolderId = this.getIntent().getLongExtra("add_bookmark_folder", 1L);
        this.bookmarkId = this.getIntent().getLongExtra("_id", -1L);
        this.showDialog(this.dialogAction);
    }

    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_add_bookmark, null);
        AlertDialog.Builder builder = new AlertDialogBuilder(this);
        builder.setView(view);
        switch (id)
        {
            case 200:
            {
                builder.setTitle(R.string.add_this_page);
                break;
            }
            case 201:
            {
                builder.setTitle(R.string.add_folder);
                break;
            }
            case 202:
            {
                builder.setTitle(R.string.edit_bookmark);
                break;
            }
            case 203:
            {
                builder.setTitle(R.string.edit_folder);
                break;
            }
            default:
            {
                break;
            }
        }

        // Null listeners only create the buttons; their handlers are replaced after show, below.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setOnCancelListener(new CancelDismissListener(this));
        // A finishing activity gets no dialog.
        if (this.isFinishing()) {
            return null;
        } else {
            // The buttons exist only after show(). Setting a new click listener on each replaces
            // the dialog's default handler that dismisses on click, so AddBookmarkClickListener
            // decides whether the dialog closes.
            AlertDialog dialog = builder.show();
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new AddBookmarkClickListener(this, 0));
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new AddBookmarkClickListener(this, 1));
            dialog.setCanceledOnTouchOutside(false);
            // Lets onKey intercept back while the folder picker is open.
            dialog.setOnKeyListener(this);
            return dialog;
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Hides the soft keyboard whenever a field loses focus, including when the folder picker
        // takes focus away.
        if (!hasFocus) {
            ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
}
