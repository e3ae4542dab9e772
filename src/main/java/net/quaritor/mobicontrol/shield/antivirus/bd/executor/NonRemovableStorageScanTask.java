package net.quaritor.mobicontrol.shield.antivirus.bd.executor;

import net.quaritor.mobicontrol.shield.antivirus.bd.ScanExecutorTaskType;

/**
 * A full scan of the device's storage; one at a time.
 */
public class NonRemovableStorageScanTask extends ScanTask {
    public NonRemovableStorageScanTask(final Runnable runnable) {
        super(ScanExecutorTaskType.NON_REMOVABLE_STORAGE_SCAN, runnable);
    }

    @Override
    public boolean isAllowDuplicate() {
        return false;
    }
}
