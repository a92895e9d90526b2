package app.preferences;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.store.KeyValueStore;
import app.menu.TabManager;
import jp.co.telvezo.browser.BrowserHost;
import jp.co.telvezo.browser.ShadowEmbeddedActivity;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.preference.SettingsPreferenceActivity;
import jp.co.telvezo.browser.view.BrowserTabGroup;

/**
 * The settings screens, opened from the browser menu as the user does; each job through its dialog
 * or checkbox, and what the browser tab does with the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEmbeddedActivity.class, SettingsTest.ShadowGeolocationPermissions.class})
public class SettingsTest {

    /** Robolectric has no WebView to serve GeolocationPermissions: the allowed origins as a set. */
    @Implements(GeolocationPermissions.class)
    public static class ShadowGeolocationPermissions {
        /**
         * Static and shared by every instance getInstance returns, so allow and clearAll see one
         * set.
         */
        static final Set<String> ALLOWED = new HashSet<>();

        @Implementation
        protected static GeolocationPermissions getInstance() {
            // A new object per call is enough, since the state lives in ALLOWED.
            return new GeolocationPermissions() {
                @Override
                public void allow(String origin) {
                    ALLOWED.add(origin);
                }

                @Override
                public void clearAll() {
                    ALLOWED.clear();
                }
            };
        }
    }

    private static final String PAGE = "https://example.com/a";
    // The delete-data test inserts a row here and expects it gone afterwards.
    private static final Uri ICONS = Uri.parse("content://jp.co.telvezo.browser.webicon/db_web_icon");

    private ActivityController<BrowserTabGroup> browser;
    private AppCompatActivity settings;
    private SharedPreferences prefs;

    @Before
    public void openSettingsFromTheBrowserMenu() {
        // Starting on PAGE gives the settings a current page for the this-page button.
        browser = BrowserHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
        openMenu(R.id.settings);
        // Robolectric records the started intent instead of launching it, so the settings activity
        // is built by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsPreferenceActivity.class, started).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    private void openMenu(int item) {
        browser.get().findViewById(R.id.address_bar_menu).performClick();
        // The menu opens as a dialog; the item is tapped inside it.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    private PreferenceFragmentCompat screen() {
        // Sub-screens replace into the same container, so this returns whichever screen is shown
        // now.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preference_container);
    }

    /** Taps the entry with the key on the screen shown; sub-screens and dialogs open. */
    private void tap(String key) {
        screen().findPreference(key).performClick();
        // Idling runs the posted fragment transactions and dialog shows before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int keyId) {
        tap(settings.getString(keyId));
    }

    private static AlertDialog dialog() {
        // Always the most recently shown dialog, so call it after each step that opens one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(ListView list, int position) {
        // performItemClick needs a view, built here by the adapter; the id passed equals the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The browser comes back to the front after the settings. */
    private WebSettings resumeBrowser() {
        // Settings are applied to the tab on resume, which these tests rely on.
        settings.finish();
        browser.pause().resume();
        return TabManager.getInstance().getCurrentWebView().getSettings();
    }

    @Test
    public void homePageDialogStoresTheUrlShowsItAndTheNextNewTabLoadsIt() {
        tap(R.string.general_preference);
        tap("home_page");
        EditText field = dialog().findViewById(R.id.home_address);
        // This page fills in the current tab's URL, PAGE from setup.
        dialog().findViewById(R.id.this_page).performClick();
        assertEquals(PAGE, field.getText().toString());

        // Surrounding spaces are trimmed and a missing scheme becomes the http scheme, as the
        // asserts expect.
        field.setText(" example.org/b ");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://example.org/b", prefs.getString("home_page", null));
        assertEquals("http://example.org/b", screen().findPreference("home_page").getSummary());

        resumeBrowser();
        // The new tab is the second one and loads the stored home page.
        openMenu(R.id.addtab);
        assertEquals(2, TabManager.getInstance().getTabCount());
        assertEquals("http://example.org/b", shadowOf(TabManager.getInstance().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void homePageDialogRefusesWhatIsNotAUrl() {
        tap(R.string.general_preference);
        tap("home_page");
        EditText field = dialog().findViewById(R.id.home_address);
        // Invalid input sets an error on the field and stores nothing.
        field.setText("not a url");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.bookmark_needs_url), field.getError().toString());
        assertNull(prefs.getString("home_page", null));
    }

    @Test
    public void statusBarCheckboxHidesAndShowsTheStatusBarWhenTheBrowserResumes() {
        tap(R.string.general_preference);
        tap("show_pict_area");
        // Each tap flips the stored value, which defaults to true.
        assertFalse(prefs.getBoolean("show_pict_area", true));
        resumeBrowser();
        int requested = browser.get().getWindow().getInsetsController().getRequestedVisibleTypes();
        // A hidden status bar means statusBars is absent from the requested visible types.
        assertEquals(0, requested & WindowInsets.Type.statusBars());

        tap("show_pict_area");
        resumeBrowser();
        requested = browser.get().getWindow().getInsetsController().getRequestedVisibleTypes();
        assertEquals(WindowInsets.Type.statusBars(), requested & WindowInsets.Type.statusBars());
    }

    @Test
    public void securityCheckboxesAreStoredAndAppliedToTheTab() {
        tap(R.string.security_preference);
        tap("cookie");
        tap("location");
        tap("javascript");
        // Each tap turns a default-true checkbox off, so all three must now be false.
        assertFalse(prefs.getBoolean("cookie", true) || prefs.getBoolean("location", true) || prefs.getBoolean("javascript", true));

        WebSettings web = resumeBrowser();
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertFalse(((RoboWebSettings) web).getGeolocationEnabled());
        assertFalse(web.getJavaScriptEnabled());
    }

    @Test
    public void javaScriptStaysOffWhenTheTabModeForbidsIt() {
        WebSettings web = TabManager.getInstance().getCurrentWebView().getSettings();
        // JavaScript starts enabled; false as the second argument forces it off whatever is
        // stored.
        assertTrue(web.getJavaScriptEnabled());
        BrowserSettings.getInstance().applyPreferences(web, false);
        assertFalse(web.getJavaScriptEnabled());
    }

    @Test
    public void accessibilityListsStoreTheChoiceShowItsLabelAndApplyIt() {
        tap(R.string.accessibility_preference);
        tap("text_size");
        // Text size position 4 stores 200 with label Huge; zoom position 2 stores CLOSE with label
        // Close.
        pick(dialog().getListView(), 4);
        tap("zoom_scale");
        pick(dialog().getListView(), 2);
        assertEquals("200", prefs.getString("text_size", null));
        assertEquals("CLOSE", prefs.getString("zoom_scale", null));
        assertEquals("Huge", screen().findPreference("text_size").getSummary());
        assertEquals("Close", screen().findPreference("zoom_scale").getSummary());

        WebSettings web = resumeBrowser();
        // The stored string 200 becomes a text zoom of 200 percent.
        assertEquals(200, web.getTextZoom());
        assertEquals(WebSettings.ZoomDensity.CLOSE, web.getDefaultZoom());
    }

    @Test
    public void deleteDataClearsTheChosenDataAfterConfirmationAndRemembersTheChoice() {
        // One item of each kind to delete: a cookie, an icon row and a location grant.
        CookieManager.getInstance().setCookie(PAGE, "a=b");
        ContentValues icon = new ContentValues();
        icon.put("url", PAGE);
        settings.getContentResolver().insert(ICONS, icon);
        GeolocationPermissions.getInstance().allow(PAGE);

        tap("delete_data");
        ListView list = dialog().findViewById(R.id.list);
        int[] rows = {R.string.delete_cookie, R.string.delete_cache, R.string.delete_location};
        // Exactly three rows in this order, each picked once to check it.
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(settings.getString(rows[i]), ((Map<?, ?>) list.getAdapter().getItem(i)).get("text"));
            pick(list, i);
        }
        // The first OK confirms the choice, the second the confirmation dialog that follows.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(shadowOf(TabManager.getInstance().getCurrentWebView()).wasClearCacheCalled());
        try (Cursor icons = settings.getContentResolver().query(ICONS, null, null, null, null)) {
            assertEquals(0, icons.getCount());
        }
        assertTrue(ShadowGeolocationPermissions.ALLOWED.isEmpty());
        assertEquals(settings.getString(R.string.clear_complete_android12plus), ShadowToast.getTextOfLatestToast());

        // Reopening shows the last choice, so all three boxes stay checked.
        tap("delete_data");
        list = dialog().findViewById(R.id.list);
        for (int i = 0; i < rows.length; i++) {
            assertTrue(((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.check)).isChecked());
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheAgentLinkOnlyWhileConnected() {
        tap("app_info");
        assertEquals("Version 1.0", ((TextView) dialog().findViewById(R.id.app_version)).getText().toString());
        // connect_biz must already be true here, since FeatureChecker defaults to false.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.connect_state).getVisibility());

        // Closing first means the next tap opens a new dialog that reads the flag again.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        KeyValueStore.putBoolean(settings, "connect_biz", false);
        tap("app_info");
        assertEquals(View.GONE, dialog().findViewById(R.id.connect_state).getVisibility());
    }

    @Test
    public void privacyPolicyShowsTheShippedPolicyAndOpensOnlyAllowedUrls() throws Exception {
        tap("privacy_policy");
        WebView web = dialog().findViewById(R.id.web_view);
        String shipped = new String(settings.getResources().openRawResource(R.raw.privacy_policy).readAllBytes(), UTF_8);
        // The policy comes from the raw resource through loadData.
        assertEquals(shipped, shadowOf(web).getLastLoadData().data);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the policy URL and the terms page load in place; any other URL is overridden.
        assertFalse(client.shouldOverrideUrlLoading(web, settings.getString(R.string.privacy_policy_url)));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.example.com/terms.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/"));
    }
}
