package agent;

import android.app.Activity;

import app.browser.store.KeyValueStore;

/**
 * エージェントとの同期状態。SyncServiceが保存する connect_biz を読む。
 */
public class AgentState {

    private final Activity activity;

    public AgentState(Activity activity) {
        this.activity = activity;
    }

    public boolean isSynced() {
        return KeyValueStore.getBoolean(activity, "connect_biz", false);
    }
}
