package sync;

import jp.co.telvezo.browser.service.SyncService;

/**
 * Holds whether the agent has a sync under way with the given SyncService.
 */
public class SyncHelper {
    /**
     * volatile, so a value set on one thread is seen by readers on another.
     */
    private volatile boolean syncing = false;

    public SyncHelper(SyncService service) {
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSyncing() {
        return syncing;
    }
}
