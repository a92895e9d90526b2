package jp.co.telvezo.browser;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up: Robolectric's ShadowActivity answers getParent() from its own field, which
 * LocalActivityManager never sets; this gives an embedded tab the parent that Activity.attach stored.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    protected Activity getParent() {
        // Reads the parent that Activity.attach stored in the private mParent field; it is null
        // for an activity started on its own.
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}
