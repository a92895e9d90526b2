package jp.co.telvezo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import app.menu.TabManager;
import app.preferences.BrowserSettings;
import jp.co.telvezo.browser.bookmark.AddBookmarkPage;
import jp.co.telvezo.browser.bookmark.BookmarksViewActivity;
import jp.co.telvezo.browser.history.HistoryActivity;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.preference.SettingsPreferenceActivity;

/**
 * The tab's browser menu, find bar, fullscreen button and HTML5 custom view.
 */
public class BrowserActivityTest extends BrowserScreen {

    /** Taps the address bar's menu button and returns the menu it shows. */
    private Dialog openMenu() {
        // The menu is a dialog, so the latest dialog is the one this click showed.
        group.getAddressbarView().findViewById(R.id.address_bar_menu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void menuItem(int id) {
        // A fresh menu is opened for each item, because picking an item dismisses the menu.
        openMenu().findViewById(id).performClick();
    }

    private IntentForResult nextForResult() {
        // Takes the next started-for-result activity off the shadow's queue. It is null when
        // nothing was started.
        return shadowOf(group).getNextStartedActivityForResult();
    }

    /** ActivityGroup hands a tab's result to that tab (Robolectric's receiveResult knows only the group). */
    private void pick(IntentForResult started, int inNewTab, String url) {
        // The request code lets the tab tell a bookmark pick from a history pick. 0 loads the URL
        // in this tab and 1 opens a new tab.
        tab.onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("act4_rslt_tab", inNewTab).putExtra("act4_rslt_url", url));
    }

    // ---- browser menu ----

    @Test
    public void menuBackAndForwardFollowTheWebViewHistory() {
        // With two entries the current page is the second, so back is enabled and forward is not.
        shadowOf(web).pushEntryToHistory("http://example.com/1");
        shadowOf(web).pushEntryToHistory("http://example.com/2");
        Dialog menu = openMenu();
        assertTrue(menu.findViewById(R.id.goback).isEnabled());
        assertFalse(menu.findViewById(R.id.gofoward).isEnabled());
        menu.findViewById(R.id.goback).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Picking a menu item also closes the menu.
        assertFalse(menu.isShowing());

        // After one goBack the first entry is current, so the buttons swap.
        menu = openMenu();
        assertFalse(menu.findViewById(R.id.goback).isEnabled());
        assertTrue(menu.findViewById(R.id.gofoward).isEnabled());
        menu.findViewById(R.id.gofoward).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    @Test
    public void bookmarksAndHistoryPicksLoadInThisTabOrInANewOne() {
        menuItem(R.id.bookmark);
        IntentForResult bookmarks = nextForResult();
        assertEquals(BookmarksViewActivity.class.getName(), bookmarks.intent.getComponent().getClassName());
        // 100 is used for bookmarks and 101 for history. These are the codes the tab's result
        // handler tells apart.
        assertEquals(100, bookmarks.requestCode);
        pick(bookmarks, 0, "http://example.com/b");
        assertEquals("http://example.com/b", lastUrl(web));

        menuItem(R.id.history);
        IntentForResult history = nextForResult();
        assertEquals(HistoryActivity.class.getName(), history.intent.getComponent().getClassName());
        assertEquals(101, history.requestCode);
        pick(history, 1, "http://example.com/h");
        // The new tab becomes current. The first tab's page stays at the bookmark URL.
        assertEquals(2, TabManager.getInstance().getTabCount());
        assertEquals("http://example.com/h", lastUrl(TabManager.getInstance().getCurrentWebView()));
        assertEquals("http://example.com/b", lastUrl(web));
    }

    @Test
    public void menuAddsBookmarkSharesOpensSettingsAndANewTab() {
        web.loadUrl("http://example.com/p");
        menuItem(R.id.addbookmark);
        Intent add = nextStarted();
        assertEquals(AddBookmarkPage.class.getName(), add.getComponent().getClassName());
        assertEquals("A page", add.getStringExtra("title"));
        assertEquals("http://example.com/p", add.getStringExtra("url"));

        menuItem(R.id.share);
        // Sharing goes through a chooser, which carries the send intent in EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://example.com/p", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A page", share.getStringExtra(Intent.EXTRA_SUBJECT));

        menuItem(R.id.settings);
        assertEquals(SettingsPreferenceActivity.class.getName(), nextStarted().getComponent().getClassName());

        menuItem(R.id.addtab);
        assertEquals(2, TabManager.getInstance().getTabCount());
        // A tab opened from the menu starts on the configured home page.
        assertEquals(BrowserSettings.getInstance().getHomePage(),
                lastUrl(TabManager.getInstance().getCurrentWebView()));
    }

    // ---- find in page ----

    @Test
    public void findBarFindsMovesCountsAndCloses() {
        menuItem(R.id.search);
        View bar = tab.findViewById(R.id.find_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextView input = bar.findViewById(R.id.search_edit);
        TextView count = bar.findViewById(R.id.search_count);
        input.setText("news");
        // Typing alone starts the search, with no button press.
        assertEquals("[find news]", ShadowPageWebView.calls.toString());

        WebView.FindListener listener = ((ShadowPageWebView) shadowOf(web)).findListener;
        // The active match ordinal is zero-based and shown one-based. With ordinal 0 and 3 matches
        // the count reads "1/3".
        listener.onFindResultReceived(0, 3, true);
        assertEquals("1/3", count.getText().toString());
        // Zero matches replaces the count with the not-found text.
        listener.onFindResultReceived(0, 0, true);
        assertEquals(tab.getString(R.string.notfound), count.getText().toString());
        bar.findViewById(R.id.search_next).performClick();
        bar.findViewById(R.id.search_back).performClick();
        assertEquals("[find news, next, previous]", ShadowPageWebView.calls.toString());

        // Closing hides the bar, empties the input, hides the count and clears the page's matches.
        bar.findViewById(R.id.search_close).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, count.getVisibility());
        assertTrue(ShadowPageWebView.calls.contains("clear"));
    }

    // ---- fullscreen and custom view ----

    private View button() {
        return tab.findViewById(R.id.full_screen_mode);
    }

    private View toolbar() {
        return group.findViewById(R.id.variable_view);
    }

    private View tail() {
        return group.findViewById(R.id.variable_tailimage);
    }

    @Test
    public void fullscreenButtonMovesThePageUnderTheToolbarAndBack() {
        View page = tab.getWindow().getDecorView();
        button().performClick();
        idle();
        // In fullscreen the page's decor view moves from the main layout into tab_subframe.
        assertSame(group.findViewById(R.id.tab_subframe), page.getParent());
        assertEquals(View.VISIBLE, tail().getVisibility());
        // The toolbar is hidden above the page but for its tail image.
        assertEquals(-tail().getTop(), toolbar().getY(), 0);
        button().performClick();
        // A second click puts the page back into the main layout and hides the tail.
        assertSame(group.getMainLayout(), page.getParent());
        assertEquals(View.GONE, tail().getVisibility());
    }

    /**
     * 4000 ms covers the button's 3-second hide delay with a margin. idle then runs the UI work
     * the timer posted.
     */
    private static void waitForTheHideTimer() throws InterruptedException {
        Thread.sleep(4000); // the button's timer is a java.util.Timer: real time
        idle();
    }

    /** Drags the toolbar by its tail image by dy pixels. */
    private void dragToolbar(float dy) {
        // The press lands one pixel inside the tail image, not on its edge.
        float y = tail().getTop() + 1;
        // Arguments are downTime, eventTime, action, x, y and metaState. Only the y movement
        // matters here.
        toolbar().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        toolbar().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, y + dy, 0));
        toolbar().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y + dy, 0));
    }

    @Test
    public void fullscreenButtonHidesItselfAfterThreeSeconds() throws InterruptedException {
        button().performClick();
        idle();
        assertEquals(View.VISIBLE, button().getVisibility());
        waitForTheHideTimer();
        assertEquals(View.GONE, button().getVisibility());
    }

    @Test
    public void draggingTheToolbarDownShowsItAndUpHidesItAndTheButton() throws InterruptedException {
        button().performClick();
        idle();
        // The height is read after fullscreen has laid the toolbar out.
        float height = toolbar().getHeight();
        // A drag of the full height ends at y = 0 rather than past it, so the toolbar is fully
        // shown.
        dragToolbar(height);
        assertEquals(0, toolbar().getY(), 0);
        // While the toolbar is pulled down the button stays until it is pushed back.
        waitForTheHideTimer();
        assertEquals(View.VISIBLE, button().getVisibility());
        dragToolbar(-height);
        // Pushing back by the full height hides the toolbar completely, and the button goes at
        // once without waiting for the timer.
        assertEquals(-toolbar().getHeight(), toolbar().getY(), 0);
        assertEquals(View.GONE, button().getVisibility());
    }

    @Test
    public void customViewCoversThePageUntilBack() {
        View video = new View(tab);
        boolean[] hidden = {false};
        // The callback records that the page was told the custom view is gone.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertSame(group.getMainLayout(), video.getParent());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, toolbar().getVisibility());

        // The video sits in the group's layout, so back reaches the group, not the tab.
        group.onBackPressed();
        assertFalse(group.isFinishing());
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, toolbar().getVisibility());
        // Closing the video with back neither finishes the group nor closes the tab.
        assertEquals(1, TabManager.getInstance().getTabCount());
    }
}
