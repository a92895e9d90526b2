package jp.co.telvezo.browser.bookmark;

import static jp.co.telvezo.browser.bookmark.BookmarksViewActivityTest.contextMenu;
import static jp.co.telvezo.browser.bookmark.BookmarksViewActivityTest.refocus;
import static jp.co.telvezo.browser.bookmark.BookmarksViewActivityTest.resolver;
import static jp.co.telvezo.browser.bookmark.BookmarksViewActivityTest.shownTitles;
import static jp.co.telvezo.browser.bookmark.BookmarksViewActivityTest.storedTitles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.browser.store.BookmarksContract;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

/**
 * The add/edit dialog as the browser menu and the bookmark list start it, over the rows of
 * {@link BookmarksViewActivityTest}: root (1) holds A and folder F; F holds C and folder G; G holds D.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class AddBookmarkPageTest {

    private ActivityController<BookmarksViewActivity> listController;
    private ListView list;
    private AddBookmarkPage page;
    private AlertDialog dialog;

    @Before
    public void setUp() {
        BookmarksViewActivityTest.seed();
        listController = BookmarksViewActivityTest.startList();
        list = listController.get().findViewById(R.id.bookmark_list);
    }

    /** Starts the page with the intent given (as the list or the menu builds it) and takes its dialog. */
    private void open(Intent intent) {
        page = Robolectric.buildActivity(AddBookmarkPage.class, intent).setup().get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts the page the list asked for. */
    private void openFromList() {
        open(shadowOf(listController.get()).getNextStartedActivity());
    }

    private EditText field(int id) {
        return dialog.findViewById(id);
    }

    private Button folderButton() {
        return dialog.findViewById(R.id.addbookmark_forlder);
    }

    private void ok() {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Presses OK and waits for BookmarkSaver's thread to report; gives the toast. */
    private String save() throws InterruptedException {
        ok();
        // Polls for up to 500 × 10 ms = 5 s and stops at the first toast. Idling on each pass runs
        // the result that the saver thread posts to the main looper.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A save that is accepted closes the page, so a refused input would already fail here.
        assertTrue(page.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Folder names the picker shows, the checked one marked with "*". */
    private String[] picker() {
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = dialog.findViewById(R.id.folder_list);
        // Read through the adapter: the dialog is taller than Robolectric's screen, so not every row is laid out.
        String[] names = new String[folders.getCount()];
        for (int i = 0; i < names.length; i++) {
            // Builds a fresh row for each position from the adapter, so the radio state comes from
            // the adapter and not from a recycled view.
            View row = folders.getAdapter().getView(i, null, folders);
            names[i] = ((TextView) row.findViewById(R.id.title)).getText()
                    + (((RadioButton) row.findViewById(R.id.radiobutton)).isChecked() ? "*" : "");
        }
        return names;
    }

    private String stored(long id, String column) {
        try (Cursor c = resolver().query(BookmarksContract.contentUri, new String[]{column}, "_id=?",
                new String[]{String.valueOf(id)}, null)) {
            // An absent id gives "no row" instead of throwing, so the assertion shows what was
            // missing.
            return c.moveToFirst() ? c.getString(0) : "no row";
        }
    }

    @Test
    public void addsTheCurrentPageFromTheMenuToTheRoot() throws InterruptedException {
        open(new Intent().setClassName(listController.get(), AddBookmarkPage.class.getName())
                .putExtra("title", "Page").putExtra("url", "https://page.example/"));
        assertEquals("Page", field(R.id.addbookmark_label).getText().toString());
        assertEquals("https://page.example/", field(R.id.addbookmark_url).getText().toString());
        assertEquals(page.getString(R.string.bookmark_folder_root), folderButton().getText().toString());

        assertEquals(page.getString(R.string.save_bookmark_complete_android12plus), save());
        refocus(listController);
        assertTrue(Arrays.asList(shownTitles(list)).contains("Page"));
    }

    @Test
    public void addsAFolderInTheOpenFolderAndTheListShowsIt() throws InterruptedException {
        // Row 0 is F, because the list shows folders ahead of bookmarks.
        list.performItemClick(list.getChildAt(0), 0, 0); // opens F
        // The "add folder" button, beside the delete button.
        ((ViewGroup) listController.get().findViewById(R.id.delete_item).getParent()).getChildAt(0).performClick();
        openFromList();
        assertEquals(View.GONE, field(R.id.addbookmark_url).getVisibility());
        assertEquals("F", folderButton().getText().toString());
        field(R.id.addbookmark_label).setText("New");

        assertEquals(page.getString(R.string.save_folder_complete_android12plus), save());
        refocus(listController);
        assertTrue(Arrays.asList(shownTitles(list)).contains("New"));
    }

    @Test
    public void editsABookmarkFromTheListAndMovesItToAPickedFolder() throws InterruptedException {
        contextMenu(list, 1, R.id.edit_context_menu_id);
        openFromList();
        assertEquals("A", field(R.id.addbookmark_label).getText().toString());
        assertEquals("https://a.example/", field(R.id.addbookmark_url).getText().toString());
        field(R.id.addbookmark_label).setText("A2");

        folderButton().performClick();
        // Root is checked because A lives in root (1). Every folder is offered when the edited row
        // is a bookmark.
        assertArrayEquals(new String[]{"Bookmarks*", "F", "G"}, picker());
        ListView folders = dialog.findViewById(R.id.folder_list);
        // Position 2 is G.
        folders.performItemClick(null, 2, 2);
        assertArrayEquals(new String[]{"Bookmarks", "F", "G*"}, picker());
        // While the picker is open, OK only closes it and keeps the pick; the dialog stays up for
        // the save.
        ok();
        assertEquals(View.GONE, dialog.findViewById(R.id.folder_list_wrapper).getVisibility());
        assertEquals("G", folderButton().getText().toString());

        assertEquals(page.getString(R.string.save_bookmark_complete_android12plus), save());
        assertEquals("A2", stored(11, "title"));
        // 13 is G's id.
        assertEquals("13", stored(11, "parent"));
        refocus(listController);
        // A has moved into G, so root shows only F.
        assertArrayEquals(new String[]{"F"}, shownTitles(list));
    }

    @Test
    public void editsAFolderWithoutOfferingItOrItsSubfoldersAsParent() throws InterruptedException {
        contextMenu(list, 0, R.id.edit_context_menu_id);
        openFromList();
        assertEquals("F", field(R.id.addbookmark_label).getText().toString());
        assertEquals(View.GONE, field(R.id.addbookmark_url).getVisibility());
        folderButton().performClick();
        // F itself and its subfolder G are left out, which leaves only the root.
        assertArrayEquals(new String[]{"Bookmarks*"}, picker());
        // Cancel closes only the picker; the dialog stays up and the parent is unchanged.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        field(R.id.addbookmark_label).setText("F2");

        assertEquals(page.getString(R.string.save_folder_complete_android12plus), save());
        assertEquals("F2", stored(10, "title"));
        refocus(listController);
        assertEquals("F2", shownTitles(list)[0]);
    }

    @Test
    public void anEmptyTitleOrUrlIsRefusedWithItsMessage() {
        open(new Intent().setClassName(listController.get(), AddBookmarkPage.class.getName())
                .putExtra("title", " ").putExtra("url", ""));
        ok();
        assertEquals(page.getString(R.string.bookmark_needs_title), field(R.id.addbookmark_label).getError().toString());
        assertEquals(page.getString(R.string.bookmark_needs_url), field(R.id.addbookmark_url).getError().toString());
        assertFalse(page.isFinishing());
        // Nothing was stored. This is the seeded order by id: F 10, A 11, C 12, G 13, D 14.
        assertEquals(List.of("F", "A", "C", "G", "D"), storedTitles());
    }
}
