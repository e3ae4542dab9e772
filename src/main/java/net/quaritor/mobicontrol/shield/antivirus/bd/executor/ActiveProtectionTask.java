package net.quaritor.mobicontrol.shield.antivirus.bd.executor;

import net.quaritor.mobicontrol.shield.antivirus.bd.ScanExecutorTaskType;

/**
 * A scan of one installed package or downloaded file; each is queued.
 */
public class ActiveProtectionTask extends ScanTask {
    public ActiveProtectionTask(final Runnable runnable) {
        super(ScanExecutorTaskType.ACTIVE_PROTECTION, runnable);
    }

    @Override
    public boolean isAllowDuplicate() {
        return true;
    }
}
