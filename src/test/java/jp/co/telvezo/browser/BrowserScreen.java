package jp.co.telvezo.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import app.menu.TabManager;
import jp.co.telvezo.browser.view.BrowserTabGroup;

/**
 * Set-up shared by the browser screen tests: BrowserTabGroup started behind its gates, its
 * first tab and that tab's WebView, whose page is titled "A page".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEmbeddedActivity.class, BrowserScreen.ShadowPageWebView.class})
public abstract class BrowserScreen {

    // Set again by startBrowser before every test, so each test gets the group, tab and WebView it
    // just started.
    protected BrowserTabGroup group;
    protected BrowserActivity tab;
    protected WebView web;

    /** Stands in for the page engine: records find calls, answers the title and the focused link, keeps HTTP auth pairs. */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every shadowed WebView and kept across tests; startBrowser
         * clears it first.
         */
        static final List<String> calls = new ArrayList<>();
        static String focusedUrl;
        /** The page title the WebView reports. */
        public static String title;
        WebView.FindListener findListener;
        /**
         * Held per WebView, keyed "host/realm"; a pair never set reads back as null.
         */
        final Map<String, String[]> httpAuth = new HashMap<>();

        @Implementation
        protected void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
            httpAuth.put(host + "/" + realm, new String[] {username, password});
        }

        @Implementation
        protected String[] getHttpAuthUsernamePassword(String host, String realm) {
            return httpAuth.get(host + "/" + realm);
        }

        @Implementation
        protected void setFindListener(WebView.FindListener listener) {
            findListener = listener;
        }

        @Implementation
        protected String getTitle() {
            return title;
        }

        @Implementation
        protected void findAllAsync(String find) {
            calls.add("find " + find);
        }

        @Implementation
        protected void findNext(boolean forward) {
            calls.add(forward ? "next" : "previous");
        }

        @Implementation
        protected void clearMatches() {
            calls.add("clear");
        }

        @Implementation
        protected void requestFocusNodeHref(Message msg) {
            // The reply travels as a Message, so its handler runs only when the main looper is
            // idled (see idle()).
            msg.getData().putString("url", focusedUrl);
            msg.getData().putString("title", getTitle());
            msg.sendToTarget();
        }
    }

    @Before
    public void startBrowser() {
        // The static state is reset before the group starts, since starting it may load a page and
        // read the title.
        ShadowPageWebView.calls.clear();
        ShadowPageWebView.title = "A page";
        group = BrowserHost.start(null).get();
        tab = BrowserHost.currentTab(group);
        web = TabManager.getInstance().getCurrentWebView();
    }

    // Runs the tasks queued on the main looper, such as a message sent from requestFocusNodeHref.
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        return shadowOf(group).getNextStartedActivity();
    }

    static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }
}
