package jp.co.telvezo.browser.bookmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.browser.store.BookmarksContract;
import app.preferences.BrowserSettings;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

/**
 * The bookmark list as the browser menu starts it, over rows seeded through the provider:
 * root (1) holds bookmark A (with a favicon) and folder F; F holds bookmark C and folder G; G holds bookmark D.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class BookmarksViewActivityTest {

    private ActivityController<BookmarksViewActivity> controller;
    private BookmarksViewActivity activity;
    private ListView list;

    /** Seeds the rows named in the class comment. */
    static void seed() {
        // A 16×16 icon; the favicon check reads this width back.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The ids are fixed because tests look rows up by them: A 11, F 10, G 13.
        insert(11, "A", "https://a.example/", 1, png.toByteArray());
        insert(10, "F", null, 1, null);
        insert(12, "C", "https://c.example/", 10, null);
        insert(13, "G", null, 10, null);
        insert(14, "D", "https://d.example/", 13, null);
    }

    private static void insert(long id, String title, String url, long parent, byte[] favicon) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("url", url);
        // A row without a URL is stored as a folder.
        values.put("folder", url == null ? 1 : 0);
        values.put("parent", parent);
        values.put("favicon", favicon);
        resolver().insert(BookmarksContract.contentUri, values);
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Titles of the stored rows below the root folder (id 1), by id. */
    static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // Leaves out root (id 1) and orders by id, so an untouched seed reads F, A, C, G, D.
        try (Cursor c = resolver().query(BookmarksContract.contentUri, new String[]{"title"}, "_id != 1", null, "_id")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    /** The browser menu starts the list with a bare intent; the list loads when its window gains focus. */
    static ActivityController<BookmarksViewActivity> startList() {
        ActivityController<BookmarksViewActivity> controller =
                Robolectric.buildActivity(BookmarksViewActivity.class, new Intent()).setup();
        refocus(controller);
        return controller;
    }

    /** The window loses focus to a dialog or another screen and gets it back. */
    static void refocus(ActivityController<BookmarksViewActivity> controller) {
        // The list loads when focus comes back, so losing focus and regaining it forces a reload.
        // Idling then runs the posted load.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // What the running browser has set up before its menu starts the list.
        BrowserSettings.getInstance().initialize(RuntimeEnvironment.getApplication());
        seed();
        controller = startList();
        activity = controller.get();
        list = activity.findViewById(R.id.bookmark_list);
    }

    /** Titles of the rows the list shows. */
    static String[] shownTitles(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the rows that are laid out as children, which is enough for the few seeded rows.
        String[] titles = new String[list.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString();
        }
        return titles;
    }

    /** Long-presses a row and picks a context menu item. */
    static void contextMenu(ListView list, int position, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        // The context menu shows as a framework android.app.AlertDialog, not the appcompat one.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when the menu has no item with that id.
        throw new AssertionError("no such menu item");
    }

    private String[] breadcrumbs() {
        LinearLayout container = activity.findViewById(R.id.scroll_container);
        String[] texts = new String[container.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((Button) container.getChildAt(i)).getText().toString();
        }
        return texts;
    }

    private void tap(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private String[] shownTitles() {
        return shownTitles(list);
    }

    private void contextMenu(int position, int itemId) {
        contextMenu(list, position, itemId);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        refocus(controller);
    }

    private static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private CheckBox checkBox(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position).findViewById(R.id.check_box);
    }

    private boolean checkBoxShown(int position) {
        return checkBox(position).getVisibility() == View.VISIBLE;
    }

    private boolean checked(int position) {
        return checkBox(position).isChecked();
    }

    /** The list closed, handing the browser a URL and the tab to load it in (0 this one, 1 a new one). */
    private void assertReturned(int tab, String url) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The -1 default makes a missing extra fail the comparison.
        assertEquals(tab, result.getIntExtra("act4_rslt_tab", -1));
        assertEquals(url, result.getStringExtra("act4_rslt_url"));
    }

    @Test
    public void listsFoldersFirstWithIconsAndMovesThroughFoldersByBreadcrumbs() {
        // F (id 10) comes ahead of A (id 11) because folders are listed first.
        assertArrayEquals(new String[]{"F", "A"}, shownTitles());
        ImageView folderIcon = list.getChildAt(0).findViewById(R.id.icon);
        // Folders show the folder icon, while a bookmark with a stored favicon shows that bitmap.
        assertEquals(R.drawable.ic_action_folder, shadowOf(folderIcon.getDrawable()).getCreatedFromResId());
        ImageView favicon = list.getChildAt(1).findViewById(R.id.icon);
        assertEquals(16, ((BitmapDrawable) favicon.getDrawable()).getBitmap().getWidth());

        tap(0);
        assertArrayEquals(new String[]{"G", "C"}, shownTitles());
        tap(0);
        assertArrayEquals(new String[]{"D"}, shownTitles());
        assertArrayEquals(new String[]{"Bookmarks", "F", "G"}, breadcrumbs());

        ((LinearLayout) activity.findViewById(R.id.scroll_container)).getChildAt(1).performClick();
        assertArrayEquals(new String[]{"G", "C"}, shownTitles());
        assertArrayEquals(new String[]{"Bookmarks", "F"}, breadcrumbs());
    }

    @Test
    public void tappingABookmarkReturnsItsUrlForThisTab() {
        tap(1);
        assertReturned(0, "https://a.example/");
    }

    @Test
    public void contextMenuSetsTheHomePageAndOpensInANewTab() {
        contextMenu(1, R.id.set_home_text_menu_id);
        // The home page is written to default shared preferences under "home_page".
        assertEquals("https://a.example/", PreferenceManager.getDefaultSharedPreferences(activity).getString("home_page", null));
        assertEquals(activity.getString(R.string.set_home_complete_android12plus), ShadowToast.getTextOfLatestToast());

        contextMenu(1, R.id.open_to_newtab);
        assertReturned(1, "https://a.example/");
    }

    @Test
    public void contextMenuDeleteAsksWithEachRowsCautionThenRemovesABookmarkOrAFolderWithEverythingUnderIt() {
        contextMenu(1, R.id.delete_context_menu_id);
        assertEquals(activity.getString(R.string.bookmark_delete_caution), shownMessage());
        confirm();
        // Only A is gone.
        assertEquals(List.of("F", "C", "G", "D"), storedTitles());

        // The same dialog is shown again, now with the folder's caution.
        contextMenu(0, R.id.delete_context_menu_id);
        assertEquals(activity.getString(R.string.bookmark_delete_caution_folder), shownMessage());
        confirm();
        // Deleting F also removes everything under it (C, G and D), which leaves nothing below
        // root.
        assertEquals(List.of(), storedTitles());
        assertArrayEquals(new String[0], shownTitles());
        assertEquals(activity.getString(R.string.delete_complete_android12plus), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteModeSelectsAllReleasesAllAndDeletesExactlyTheCheckedRows() {
        activity.findViewById(R.id.delete_item).performClick();
        assertTrue(checkBoxShown(0) && checkBoxShown(1));
        Button selectAll = activity.findViewById(R.id.select_all);
        // The first press checks every row and relabels the button "release all"; the second press
        // unchecks them all.
        selectAll.performClick();
        assertTrue(checked(0) && checked(1));
        assertEquals(activity.getString(R.string.release_all), selectAll.getText().toString());
        selectAll.performClick();
        assertFalse(checked(0) || checked(1));
        // With nothing checked, the delete button is disabled.
        assertFalse(activity.findViewById(R.id.delete_selection).isEnabled());

        // In delete mode a tap toggles the row's check instead of returning its URL.
        tap(1);
        assertTrue(checked(1));
        activity.findViewById(R.id.delete_selection).performClick();
        confirm();
        assertEquals(List.of("F", "C", "G", "D"), storedTitles());
        // After the delete, only F remains and the list leaves delete mode.
        assertArrayEquals(new String[]{"F"}, shownTitles());
        assertFalse(checkBoxShown(0));
    }

    @Test
    public void leavingDeleteModeWithBackClearsTheChecks() {
        activity.findViewById(R.id.delete_item).performClick();
        tap(0);
        // Back, pressed while in delete mode, leaves the mode and does not close the list.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertFalse(checkBoxShown(0));

        activity.findViewById(R.id.delete_item).performClick();
        // Entering delete mode again starts with no checks, so F, which was tapped earlier, is not
        // deleted.
        assertFalse(checked(0));
        tap(1);
        activity.findViewById(R.id.delete_selection).performClick();
        confirm();
        // Only row 1 (A) was checked.
        assertEquals(List.of("F", "C", "G", "D"), storedTitles());
    }
}
