/*
 * Collects typed entries plus a context and SharedPreferences for KeyValueStore.migrate. build
 * hands all three to a new batch and nulls the builder's context and prefs. The entry list is
 * passed by reference, so later put calls on the builder also reach the built batch.
 */
package app.browser.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class KvpBatch {
    Context context;
    SharedPreferences prefs;
    List entries;

    public KvpBatch(Context context, SharedPreferences prefs) {
        entries = new ArrayList<KvpEntry>();
        this.context = context;
        this.prefs = prefs;
    }

    public KvpBatch(Context context, SharedPreferences prefs, List entries) {
        this.context = context;
        this.prefs = prefs;
        this.entries = entries;
    }

    public void putLong(String key, long value) {
        entries.add(new KvpEntry(key, value));
    }

    public void putString(String key, String value) {
        entries.add(new KvpEntry(key, value));
    }

    public void putBoolean(String key, boolean value) {
        entries.add(new KvpEntry(key, value));
    }

    public KvpBatch build() {
        try {
            return new KvpBatch(this.context, this.prefs, this.entries);
        }
        finally {
            // Runs after the new batch has been constructed, so the returned batch keeps the
            // references.
            this.context = null;
            this.prefs = null;
        }
    }
}
