package net.quaritor.mobicontrol.shield.antivirus.bd.executor;

import net.quaritor.mobicontrol.shield.antivirus.bd.ScanExecutorTaskType;

/**
 * A scan of a mounted removable medium; each mount is queued.
 */
public class RemovableStorageScanTask extends ScanTask {
    public RemovableStorageScanTask(final Runnable runnable) {
        super(ScanExecutorTaskType.REMOVABLE_STORAGE_SCAN, runnable);
    }

    @Override
    public boolean isAllowDuplicate() {
        return true;
    }
}
