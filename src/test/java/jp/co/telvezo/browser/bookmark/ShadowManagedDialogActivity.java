package jp.co.telvezo.browser.bookmark;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host set-up: Robolectric's ShadowActivity.showDialog calls only onCreateDialog(int), so an activity
 * that builds its dialogs in onCreateDialog(int, Bundle) shows none; this runs Android's own showDialog.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
    /**
     * Robolectric fills this with the activity under test; the reflector call below needs it as
     * its target.
     */
    @RealObject
    private Activity realActivity;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        // The @Direct call runs the framework's own showDialog on the real activity, so
        // onCreateDialog(int, Bundle) gets the Bundle.
        return reflector(ActivityDirect.class, realActivity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface ActivityDirect {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
