package net.quaritor.mobicontrol.shield.antivirus.bd.executor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.quaritor.mobicontrol.shield.antivirus.bd.ScanExecutorTaskType;

/**
 * The scan tasks handed to the executor and not yet cleaned up.
 */
public class ScanExecutorRegistry {
    private final List<ScanTask> scanTasks = new ArrayList<>();

    public synchronized void addTask(final ScanTask scanTask) {
        scanTasks.add(scanTask);
    }

    public synchronized boolean contains(final ScanTask scanTask) {
        return scanTasks.contains(scanTask);
    }

    /**
     * Drops the finished tasks; a task that ended by throwing rethrows here as ExecutionException
     * (a cancelled one is dropped quietly).
     */
    public synchronized void cleanCompletedTask() throws InterruptedException, ExecutionException {
        final Iterator<ScanTask> iterator = scanTasks.iterator();
        while (iterator.hasNext()) {
            final Future future = iterator.next().getFuture();
            if (future != null && future.isDone()) {
                iterator.remove();
                if (!future.isCancelled()) {
                    future.get();
                }
            }
        }
    }

    public synchronized List<ScanTask> getScanTasks() {
        return new ArrayList<>(scanTasks);
    }

    /** The first registered task of the type, or null. */
    public synchronized ScanTask getTaskByType(final ScanExecutorTaskType type) {
        for (ScanTask scanTask : scanTasks) {
            if (scanTask.getScanExecutorTaskType() == type) {
                return scanTask;
            }
        }
        return null;
    }

    public synchronized void clear() {
        scanTasks.clear();
    }
}
