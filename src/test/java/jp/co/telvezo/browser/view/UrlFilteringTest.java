package jp.co.telvezo.browser.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Map;

import app.browser.store.BwListContract;
import app.browser.store.CategoryContract;
import app.browser.store.KeyValueStore;
import app.menu.TabManager;
import categoryserver.CategoryServer;
import jp.co.telvezo.browser.BrowserHost;
import jp.co.telvezo.browser.ShadowEmbeddedActivity;
import urlfilter.UrlFilter;

/**
 * URL filtering as a tab meets it: the filter rows as SyncService stores them, then the tab's
 * BrowserWebViewClient sees a page start and either lets it load or loads the forbidden page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmbeddedActivity.class)
public class UrlFilteringTest {

    private static final String FORBIDDEN = "file:///android_asset/en/forbidden.html";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final PausedExecutorService background = new PausedExecutorService();
    private CategoryServer categoryServer;
    private WebView tab;

    @Before
    public void setUp() throws Exception {
        BrowserHost.start(null);
        tab = TabManager.getInstance().getCurrentWebView();
        // Background work is only queued on this paused executor and runs when open() calls
        // runAll(), so each category lookup finishes inside open().
        ShadowPausedAsyncTask.overrideExecutor(background);
        // adult.example is in categories 7 and 12, news.example only in 3, and any other host gets
        // an empty list.
        categoryServer = new CategoryServer(Map.of("adult.example", List.of("7", "12"), "news.example", List.of("3")));
        // Cleared in tearDown so later tests in the same JVM do not reach this server's port after
        // it has stopped.
        System.setProperty("category.server.url", categoryServer.url());
    }

    @After
    public void tearDown() {
        categoryServer.stop();
        background.shutdown();
        System.clearProperty("category.server.url");
    }

    /** Stores the filter rows as SyncService does (black=1 black list, black=0 white list) and loads them. */
    private void storeListRule(String prefix, int black) {
        ContentValues values = new ContentValues();
        values.put("url_pattern", prefix);
        values.put("black", black);
        resolver.insert(BwListContract.contentUri, values);
        UrlFilter.getInstance().loadFilters(RuntimeEnvironment.getApplication());
    }

    /** Stores a category id and turns the category check on, as SyncService does. */
    private void storeCategory(String categoryId) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        resolver.bulkInsert(CategoryContract.categoryUri, new ContentValues[] {values});
        KeyValueStore.putBoolean(RuntimeEnvironment.getApplication(), "category_filter_enabled", true);
    }

    /** The tab starts loading url, as the WebView tells its client; returns what the tab ends up loading. */
    private String open(String url) {
        tab.loadUrl(url);
        // Robolectric's WebView only records loadUrl and never calls its client, so the test
        // delivers onPageStarted itself.
        shadowOf(tab).getWebViewClient().onPageStarted(tab, url, null);
        // The order matters: the background lookup has to run first so the main looper can then
        // deliver its result. Idling first would leave the forbidden page unloaded.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // This is url itself when the page is allowed, or FORBIDDEN when the client replaced it.
        return shadowOf(tab).getLastLoadedUrl();
    }

    @Test
    public void aBlackListedUrlLoadsTheForbiddenPage() {
        storeListRule("https://bad.example/", 1);
        assertEquals(FORBIDDEN, open("https://bad.example/page"));
        // A URL that no black-list prefix covers loads unchanged.
        assertEquals("https://good.example/", open("https://good.example/"));
    }

    @Test
    public void aUrlOutsideTheWhiteListLoadsTheForbiddenPage() {
        storeListRule("https://intra.example/", 0);
        // Once a white list exists, every URL outside it is forbidden.
        assertEquals(FORBIDDEN, open("https://other.example/"));
        assertEquals("https://intra.example/docs", open("https://intra.example/docs"));
    }

    @Test
    public void aUrlInAStoredCategoryLoadsTheForbiddenPage() {
        storeCategory("12");
        // adult.example has categories 7 and 12, so the stored 12 matches. news.example has only
        // 3, and unknown.example has none.
        assertEquals(FORBIDDEN, open("https://adult.example/"));
        assertEquals("https://news.example/", open("https://news.example/"));
        assertEquals("https://unknown.example/", open("https://unknown.example/"));
    }

    @Test
    public void whenTheCategoryServerFailsProhibitAtTimeoutDecides() {
        // With the server down the lookup fails, so prohibit_at_timeout alone decides. False lets
        // the page load and true forbids it.
        categoryServer.stop();
        storeCategory("12");
        KeyValueStore.putBoolean(RuntimeEnvironment.getApplication(), "prohibit_at_timeout", false);
        assertEquals("https://news.example/", open("https://news.example/"));
        KeyValueStore.putBoolean(RuntimeEnvironment.getApplication(), "prohibit_at_timeout", true);
        assertEquals(FORBIDDEN, open("https://news.example/"));
    }
}
