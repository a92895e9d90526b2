package agent;

import android.app.Activity;

import app.feature.FeatureChecker;

/**
 * エージェントとの同期状態。SyncServiceが保存する connect_biz を FeatureChecker で読む。
 */
public class AgentState {

    private final FeatureChecker checker;

    public AgentState(Activity activity) {
        this.checker = new FeatureChecker(activity);
    }

    /**
     * False until the connect_biz flag has been stored as true.
     */
    public boolean isSynced() {
        return checker.isEnabled();
    }
}
