package jp.co.telvezo.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.browser.store.BookmarksContract;
import app.browser.store.HistoryContract;
import app.browser.store.KeyValueStore;
import app.menu.TabManager;
import app.preferences.AgreementChecker;
import app.preferences.BrowserSettings;
import app.preferences.PrivacyPolicyDialog;
import jp.co.telvezo.browser.BrowserHost;
import jp.co.telvezo.browser.BrowserScreen;
import jp.co.telvezo.browser.BrowserScreen.ShadowPageWebView;
import jp.co.telvezo.browser.ShadowEmbeddedActivity;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.userdata.UserDataActivity;

/**
 * The browser screen: BrowserTabGroup with its tabs' BrowserActivity, driven through its views,
 * its menu and the callbacks a WebView would make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEmbeddedActivity.class, BrowserScreen.ShadowPageWebView.class})
public class BrowserTabGroupTest {

    private static final String URL = "https://example.com/";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BrowserTabGroup> controller;
    private BrowserTabGroup group;

    @Before
    public void setUp() {
        // title is static on the shadow, so a value set in one test would otherwise carry into the
        // next.
        ShadowPageWebView.title = null;
        // The app's AsyncTasks (history, filter check) run at once; their results come on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        controller = BrowserHost.start(null);
        group = controller.get();
    }

    /** Starts the group with no agent handshake, or with it but without the agreement. */
    private void startBehindGate(boolean synced) {
        BrowserHost.allowEmbeddedActivities();
        // connect_biz stands for the completed agent handshake: false shows the agent gate, true
        // leads to the agreement.
        KeyValueStore.putBoolean(app, "connect_biz", synced);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(BrowserTabGroup.class).setup();
        group = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView web() {
        // The WebView of the current tab, which changes as tabs are added, switched and closed.
        return TabManager.getInstance().getCurrentWebView();
    }

    private static String lastLoaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    private static WebViewClient client() {
        return shadowOf(web()).getWebViewClient();
    }

    private View bar(int id) {
        return group.getAddressbarView().findViewById(id);
    }

    private static String tabTitle(int tabId) {
        // Tab strip views are found by tag, not by id.
        return ((TextView) TabManager.getInstance().findTabView(tabId).findViewWithTag("title_view")).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // Agent gate

    @Test
    public void agentGateOffersTheAgentWhenItsActivityResolves() {
        ComponentName agent = new ComponentName("com.example.agent", "jp.co.telvezo.bizagent.activity.OperateActivity");
        // Registering the agent's activity makes its intent resolve, so the gate offers to open
        // it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(agent);
        startBehindGate(false);

        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_error_message_sync), text(dialog, android.R.id.message));
        Button open = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.dialog_optimalbiz), open.getText().toString());
        open.performClick();
        // The start of the agent's activity is seen only after idling.
        idle();
        assertEquals(agent, shadowOf(group).getNextStartedActivity().getComponent());
    }

    @Test
    public void cancellingTheAgentGateFinishesTheGroup() {
        startBehindGate(false);
        // Cancelling, not a button, is what finishes the group.
        latestDialog().cancel();
        idle();
        assertTrue(group.isFinishing());
    }

    // Privacy agreement

    /** The agreement screen the group asks for (request 2), started. */
    private UserDataActivity agreementScreen() {
        startBehindGate(true);
        ShadowActivity.IntentForResult request = shadowOf(group).getNextStartedActivityForResult();
        // Request code 2 is the agreement screen. The result must come back with it.
        assertEquals(2, request.requestCode);
        assertEquals(UserDataActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserDataActivity.class, request.intent).setup().get();
    }

    private void returnToGroup(UserDataActivity screen) {
        assertTrue(screen.isFinishing());
        // Hands the screen's own result code and intent to the group, as onActivityResult would.
        shadowOf(group).receiveResult(new Intent(app, UserDataActivity.class),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void agreeingToThePrivacyPolicyStoresItAndOpensTheBrowser() {
        UserDataActivity screen = agreementScreen();
        AgreementChecker checker = new AgreementChecker(group);
        assertTrue(checker.needsAgreement());

        // A quick second tap leaves the one dialog as it is.
        screen.findViewById(R.id.button_privacy_policy).performClick();
        screen.findViewById(R.id.button_privacy_policy).performClick();
        // Idling runs the dialog fragment's transaction before the fragment is looked up.
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(PrivacyPolicyDialog.DIALOG_KEY)).getDialog();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK stays disabled until the agreement box is checked.
        assertFalse(ok.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.checkBoxAgree)).setChecked(true);
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(checker.needsAgreement());
        returnToGroup(screen);
        // The main layout is checked after a pause and resume that follow the result.
        controller.pause().resume();
        assertEquals(View.VISIBLE, group.getMainLayout().getVisibility());
    }

    @Test
    public void backOnThePrivacyPolicyFinishesTheGroup() {
        UserDataActivity screen = agreementScreen();
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        returnToGroup(screen);
        assertTrue(group.isFinishing());
    }

    // Address bar

    @Test
    public void typedUrlIsNormalizedAndLoadedByGoAndByTheImeAction() {
        start();
        UrlInputView input = group.getAddressbarView().getUrlInput();
        input.setText("example.com/a");
        bar(R.id.address_bar_go).performClick();
        assertEquals("http://example.com/a", lastLoaded());

        // Surrounding spaces are trimmed and an https scheme is kept.
        input.setText(" https://example.org/b ");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.org/b", lastLoaded());

        // Text with a space is not loaded, so the last load stays the same.
        input.setText("two words");
        bar(R.id.address_bar_go).performClick();
        assertEquals("https://example.org/b", lastLoaded());
    }

    @Test
    public void focusOnTheUrlFieldShowsGoInsteadOfRefresh() {
        start();
        UrlInputView input = group.getAddressbarView().getUrlInput();
        input.requestFocus();
        assertEquals(View.VISIBLE, bar(R.id.address_bar_go).getVisibility());
        assertEquals(View.GONE, bar(R.id.address_bar_refresh).getVisibility());

        input.clearFocus();
        assertFalse(input.hasFocus());
        assertEquals(View.GONE, bar(R.id.address_bar_go).getVisibility());
        assertEquals(View.VISIBLE, bar(R.id.address_bar_refresh).getVisibility());
    }

    @Test
    public void refreshButtonStopsWhileLoadingAndReloadsAfter() {
        start();
        client().onPageStarted(web(), URL, null);
        // While a page loads, the button stops rather than reloads, so no reload is counted.
        bar(R.id.address_bar_refresh).performClick();
        assertEquals(0, shadowOf(web()).getReloadInvocations());

        client().onPageFinished(web(), URL);
        bar(R.id.address_bar_refresh).performClick();
        assertEquals(1, shadowOf(web()).getReloadInvocations());
    }

    @Test
    public void pageInfoShowsTitleAndUrl() {
        start();
        // Page info shows the URL of this load and the title set on the shadow.
        web().loadUrl(URL);
        ShadowPageWebView.title = "Example Domain";
        bar(R.id.address_bar_pageinfo).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Example Domain", text(dialog, R.id.title));
        assertEquals(URL, text(dialog, R.id.url));
    }

    // Page events

    @Test
    public void pageEventsReachTheAddressBarTheTabAndTheHistory() {
        start();
        int tab = group.getCurrentTabId();
        ContentValues bookmark = new ContentValues();
        bookmark.put("_id", 1234L);
        bookmark.put("title", "Example");
        bookmark.put("url", URL);
        bookmark.put("folder", 0);
        // A bookmark with visited 2 must reach 3 after one visit to its URL.
        bookmark.put("visited", 2);
        app.getContentResolver().insert(BookmarksContract.contentUri, bookmark);

        client().onPageStarted(web(), "http://example.com/", null);
        // While loading, the bar shows the started URL. After onPageFinished it shows the finished
        // URL.
        assertEquals("http://example.com/", group.getAddressbarView().getUrl());
        assertEquals(app.getString(R.string.tab_loading), tabTitle(tab));

        ShadowPageWebView.title = "Example Domain";
        client().onPageFinished(web(), URL);
        // Idling delivers the history task's result.
        idle();
        assertEquals(URL, group.getAddressbarView().getUrl());
        assertEquals("Example Domain", tabTitle(tab));
        try (Cursor c = app.getContentResolver().query(HistoryContract.contentUri,
                new String[] {"title", "visited"}, "url = ?", new String[] {URL}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Example Domain", c.getString(0));
            // A first visit is stored with visited 1.
            assertEquals(1, c.getInt(1));
        }
        try (Cursor c = app.getContentResolver().query(BookmarksContract.contentUri,
                new String[] {"visited"}, "url = ?", new String[] {URL}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0));
        }

        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        chrome.onReceivedIcon(web(), icon);
        ImageView favicon = (ImageView) TabManager.getInstance().findTabView(tab).findViewWithTag("favicon_view");
        assertEquals(View.VISIBLE, favicon.getVisibility());
        // The tab shows the very bitmap it received, not a copy.
        assertSame(icon, ((BitmapDrawable) favicon.getDrawable()).getBitmap());
    }

    @Test
    public void errorWithoutTitleShowsTheNoTitleText() {
        start();
        int tab = group.getCurrentTabId();
        client().onPageStarted(web(), URL, null);
        // An error before any title leaves the tab with the no-title text instead of the loading
        // text.
        client().onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "host lookup", URL);
        assertEquals(app.getString(R.string.tab_no_title), tabTitle(tab));
    }

    // Tabs

    @Test
    public void menuOpensATabTheStripSwitchesAndTheCloseViewCloses() {
        start();
        int first = group.getCurrentTabId();
        bar(R.id.address_bar_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addtab).performClick();
        int second = group.getCurrentTabId();
        assertNotEquals(first, second);
        assertEquals(2, TabManager.getInstance().getTabCount());
        // A new tab opens on the home page.
        assertEquals(BrowserSettings.getInstance().getHomePage(), lastLoaded());

        TabManager.getInstance().findTabView(first).findViewWithTag("sub_view").performClick();
        assertEquals(first, group.getCurrentTabId());
        // The selected tab's window decor is put first in the group's main layout.
        assertSame(BrowserHost.currentTab(group).getWindow().getDecorView(), group.getMainLayout().getChildAt(0));

        // Closing the current tab selects the remaining one.
        TabManager.getInstance().findTabView(first).findViewWithTag("close_view").performClick();
        assertEquals(1, TabManager.getInstance().getTabCount());
        assertEquals(second, group.getCurrentTabId());
    }

    @Test
    public void backClosesTheCurrentTabAndFinishesOnTheLast() {
        start();
        group.openNewTab(URL);
        // Back with two tabs closes one and keeps the group open. Back on the last tab finishes
        // it.
        BrowserHost.currentTab(group).onBackPressed();
        assertEquals(1, TabManager.getInstance().getTabCount());
        assertFalse(group.isFinishing());

        BrowserHost.currentTab(group).onBackPressed();
        assertTrue(group.isFinishing());
    }

    // Links from other apps

    /** What IntentReceiveActivity hands on for the given intent. */
    private Intent handOn(Intent intent) {
        // The receiver finishes at once and only passes the intent to the group.
        Activity receiver = Robolectric.buildActivity(IntentReceiveActivity.class, intent).setup().get();
        assertTrue(receiver.isFinishing());
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(BrowserTabGroup.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void viewAndSendFromOtherAppsOpenTheirUrlInATab() {
        start();
        controller.newIntent(handOn(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/viewed"))));
        // Each VIEW or SEND handed on opens a new tab rather than reusing the current one.
        assertEquals(2, TabManager.getInstance().getTabCount());
        assertEquals("https://example.com/viewed", lastLoaded());

        controller.newIntent(handOn(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.com/sent")));
        assertEquals(3, TabManager.getInstance().getTabCount());
        assertEquals("https://example.com/sent", lastLoaded());
    }

    @Test
    public void afterALaunchFromRecentsAViewStillOpensItsUrl() {
        // A launch from recents ignores the intent's URL and opens the home page.
        controller = BrowserHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/old"))
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertEquals(BrowserSettings.getInstance().getHomePage(), lastLoaded());

        // A later VIEW intent still opens its URL in a new tab.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/viewed")));
        assertEquals(2, TabManager.getInstance().getTabCount());
        assertEquals("https://example.com/viewed", lastLoaded());
    }
}
