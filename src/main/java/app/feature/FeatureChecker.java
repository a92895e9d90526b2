package app.feature;

import android.content.Context;

import app.browser.store.KeyValueStore;

/**
 * Tells whether the agent is connected, from the "connect_biz" flag that SyncService stores.
 */
public class FeatureChecker {

    private final Context context;

    public FeatureChecker(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        // Defaults to false, so the agent counts as disconnected until connect_biz is stored.
        return KeyValueStore.getBoolean(context, "connect_biz", false);
    }
}
