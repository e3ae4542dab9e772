/*
 * Base class for a unit of scan work that pairs a task type with the Runnable to execute and holds
 * the Future set when ScanExecutor submits it. Subclasses choose through isAllowDuplicate whether
 * equality is by identity or by class.
 */
package net.quaritor.mobicontrol.shield.antivirus.bd.executor;

import java.util.concurrent.Future;

import net.quaritor.mobicontrol.shield.antivirus.bd.ScanExecutorTaskType;

public abstract class ScanTask {
    private final Runnable runnable;
    private final ScanExecutorTaskType scanExecutorTaskType;
    private Future future;

    public ScanTask(final ScanExecutorTaskType type, final Runnable runnable) {
        this.scanExecutorTaskType = type;
        this.runnable = runnable;
    }

    public abstract boolean isAllowDuplicate();

    public Future getFuture() {
        return future;
    }

    public void setFuture(final Future future) {
        this.future = future;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public ScanExecutorTaskType getScanExecutorTaskType() {
        return scanExecutorTaskType;
    }

    @Override
    public boolean equals(final Object o) {
        if (isAllowDuplicate()) {
            return super.equals(o);
        }

        // Without duplicates allowed, any two instances of the same concrete class are equal
        // whatever their type or runnable, and hashCode agrees by hashing the class name.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        if (isAllowDuplicate()) {
            return super.hashCode();
        }

        return getClass().getName().hashCode();
    }
}
