package jp.co.telvezo.browser;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.telvezo.browser.view.BrowserTabGroup;

/**
 * Starts the app's launcher, BrowserTabGroup, in Robolectric and prints what its first screen
 * shows: `mvn -q test -Dtest=AppLauncher`. Not one of the tests (surefire's default names skip it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmbeddedActivity.class)
public class AppLauncher {

    @Test
    public void start() {
        // This must run before the activity is built, because the group's setup already reaches
        // the flag check. Gates are not passed here, so the output shows whatever a fresh start
        // shows.
        BrowserHost.allowEmbeddedActivities();
        BrowserTabGroup group = Robolectric.buildActivity(BrowserTabGroup.class).setup().get();
        System.out.println("== " + group.getTitle() + ": browser window");
        print(group.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever shown, and a dismissed dialog stays the
        // latest, so both checks are needed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog in front");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /** Prints the shown views that carry text, and the names of the shown containers with an id. */
    private static void print(View view, String indent) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to the id branch.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            System.out.println(indent + view.getClass().getSimpleName() + " #" + view.getResources().getResourceEntryName(view.getId()));
        }
        // Each level is indented two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
