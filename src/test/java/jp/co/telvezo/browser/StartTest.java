package jp.co.telvezo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.menu.TabManager;
import app.preferences.BrowserSettings;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.view.BrowserTabGroup;

/**
 * The app's start: BrowserTabGroup opens its first tab, and on a fresh install the agent gate shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmbeddedActivity.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of building BrowserTabGroup, so that its first tab can
        // start inside it.
        BrowserHost.allowEmbeddedActivities();
    }

    /**
     * This is the last URL loaded into whichever tab TabManager currently holds.
     */
    private static String firstTabUrl() {
        return shadowOf(TabManager.getInstance().getCurrentWebView()).getLastLoadedUrl();
    }

    @Test
    public void viewIntentOpensItsUrlInTheFirstTab() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a"));
        Robolectric.buildActivity(BrowserTabGroup.class, intent).setup();
        // The intent's URL goes into the first tab rather than opening a second one.
        assertEquals(1, TabManager.getInstance().getTabCount());
        assertEquals("https://example.com/a", firstTabUrl());
    }

    @Test
    public void withoutIntentTheFirstTabOpensTheHomePageBehindTheAgentGate() {
        BrowserTabGroup group = Robolectric.buildActivity(BrowserTabGroup.class).setup().get();
        // With no intent data, the first tab loads the home page that BrowserSettings gives.
        assertEquals(BrowserSettings.getInstance().getHomePage(), firstTabUrl());
        // A fresh install has no agent handshake: the "not synced" dialog shows.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(group.getString(R.string.dialog_error_message_sync_not_exist_agent),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
