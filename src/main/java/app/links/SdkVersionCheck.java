/*
 * Holds one flag, computed once when the class loads, that is true on KitKat and later.
 */
package app.links;

import android.os.Build;

public class SdkVersionCheck {
    public static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}
