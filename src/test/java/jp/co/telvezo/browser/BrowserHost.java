package jp.co.telvezo.browser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.browser.store.KeyValueStore;
import app.menu.TabManager;
import jp.co.telvezo.browser.view.BrowserTabGroup;

/**
 * Test host set-up shared by the tests that start the browser. Test classes that start it also
 * need {@code @Config(shadows = ShadowEmbeddedActivity.class)}.
 */
public final class BrowserHost {

    /**
     * Static helpers only. There are no instances.
     */
    private BrowserHost() {
    }

    /** SDK 35: LocalActivityManager reaches a sandbox check behind this flag, which Robolectric cannot serve. */
    public static void allowEmbeddedActivities() {
        // The fake wraps the real flags, so every other flag keeps its normal value. Only the
        // sandbox flag is turned off.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Flags reads this static field, so every later check in this Robolectric sandbox sees the
        // fake.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // The tab manager is process-wide: a new test starts with no tabs.
        TabManager.getInstance().release();
    }

    /** What a completed agent handshake, a granted location permission and a stored agreement leave. */
    public static void passGates() {
        Application app = RuntimeEnvironment.getApplication();
        // The three gates are: the agent handshake flag, the location permission, and the stored
        // agreement below.
        KeyValueStore.putBoolean(app, "connect_biz", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ContentValues agreement = new ContentValues();
        agreement.put("name", "privacy_policy_version");
        agreement.put("value", "1");
        // The row goes through the app's provider, so the browser reads it like any stored
        // agreement.
        app.getContentResolver().insert(Uri.parse("content://jp.co.telvezo.browser.agreement/agreement"), agreement);
    }

    /** Starts the browser behind its gates, as the launcher does with the given intent (may be null). */
    public static ActivityController<BrowserTabGroup> start(Intent intent) {
        // Order matters. Flags and gates must be in place before setup runs create, start and
        // resume.
        allowEmbeddedActivities();
        passGates();
        return Robolectric.buildActivity(BrowserTabGroup.class, intent).setup();
    }

    /** The BrowserActivity of the tab that the group shows. */
    public static BrowserActivity currentTab(BrowserTabGroup group) {
        // The group registers each tab's activity under its tab id as a string.
        return (BrowserActivity) group.getLocalActivityManager().getActivity(Integer.toString(group.getCurrentTabId()));
    }
}
