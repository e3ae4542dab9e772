/*
 * Runs scan tasks one at a time on a single named background thread, and keeps them in a registry
 * so a task is not queued while the registry already holds it. addTask first asks the registry to
 * drop finished tasks. It then checks, records and submits the new task, and stores the returned
 * Future on the task so isTaskInProgress can query it by type. If the executor has been shut down,
 * the next submission replaces it with a fresh single-thread executor. shutDown stops the
 * executor, clears the registry and then runs the optional callback set through runOnShutdown.
 */
package net.quaritor.mobicontrol.shield.antivirus.bd.executor;

import com.google.inject.Inject;

import app.util2.Preconditions2;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.MobiControlRuntimeException;
import net.quaritor.mobicontrol.shield.antivirus.bd.ScanExecutorTaskType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScanExecutor.class);
    /**
     * Seconds that shutDown waits for the running task to stop after interrupting it.
     */
    private static final int AWAIT_TIME = 1;
    private static final String THREAD_NAME = "scan-thread";

    private final ScanExecutorRegistry scanExecutorRegistry;
    /**
     * Optional callback run at the end of every shutDown; each runOnShutdown call replaces it
     * rather than adding another.
     */
    private Runnable cleanupTask;
    /**
     * Not final because submitTaskToQueue replaces it once it has been shut down.
     */
    private ExecutorService executorService;

    @Inject
    public ScanExecutor(final ScanExecutorRegistry scanExecutorRegistry) {
        // A single worker thread means submitted scans run strictly in submission order.
        this(Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, THREAD_NAME)), scanExecutorRegistry);
    }

    private void cleanCompletedTasks() {
        try {
            // An ExecutionException from a failed task is rethrown unchecked, which aborts the
            // addTask call that triggered it before the new task is checked; an interrupt is only
            // logged.
            scanExecutorRegistry.cleanCompletedTask();
        } catch (InterruptedException e) {
            LOGGER.error("InterruptedException :", e);
        } catch (ExecutionException e) {
            throw new MobiControlRuntimeException("Scan Task failed while execution", e);
        }
    }

    private boolean shouldAddToQueue(final ScanTask scanTask) {
        if (scanExecutorRegistry.contains(scanTask)) {
            LOGGER.debug("Similar job is already exist in queue");
            return false;
        }
        return true;
    }

    private void submitTaskToQueue(final ScanTask scanTask) {
        // A shut-down executor rejects new work, so a new single-thread executor takes its place
        // and addTask keeps working after shutDown.
        if (executorService.isShutdown() || executorService.isTerminated()) {
            executorService = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, THREAD_NAME));
        }
        // The Future is kept on the task so isTaskInProgress can tell whether it has finished.
        scanTask.setFuture(executorService.submit(scanTask.getRunnable()));
    }

    /**
     * To add Task to Queue
     *
     * @param scanTask instance of task to add queue for execution
     * @return boolean whether task added to queue or not
     */
    public boolean addTask(final ScanTask scanTask) {
        // Runs before the null check, so finished tasks are purged even when the argument is null.
        cleanCompletedTasks();
        Preconditions2.checkNotNull(scanTask);
        final boolean result = shouldAddToQueue(scanTask);
        if (result) {
            // Only tasks that pass the duplicate check are registered and submitted; otherwise
            // false is returned and nothing runs.
            scanExecutorRegistry.addTask(scanTask);
            submitTaskToQueue(scanTask);
        }
        return result;
    }

    List<ScanTask> getScanTaskList() {
        return scanExecutorRegistry.getScanTasks();
    }


    public ScanTask getTaskByTypeFromQueue(final ScanExecutorTaskType type) {
        return scanExecutorRegistry.getTaskByType(type);
    }

    public boolean isTaskInProgress(final ScanExecutorTaskType type) {
        final ScanTask task = getTaskByTypeFromQueue(type);
        // False when no task of this type is registered, when it has no Future yet, or when its
        // Future is done, cancellation included.
        return task != null && task.getFuture() != null && !task.getFuture().isDone();

    }

    /**
     * This method used to execute your runnable before shutting down thread pool
     *
     * @param runnable to run before shutdown of the executor
     */
    public void runOnShutdown(final Runnable runnable) {
        cleanupTask = runnable;
    }


    /**
     * To shutdown executor service and do possible cleanup
     */
    public void shutDown() {
        try {
            // shutdownNow interrupts the running scan and drops queued ones; the wait is capped at
            // one second, and the finally block runs whether or not the executor finished.
            executorService.shutdownNow();
            executorService.awaitTermination(AWAIT_TIME, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOGGER.error("Executor Service interrupted while shutdown");
        } finally {
            scanExecutorRegistry.clear();
            if (cleanupTask != null) {
                cleanupTask.run();
            }
        }
    }

    ScanExecutor(final ExecutorService service, final ScanExecutorRegistry registry) {
        executorService = service;
        scanExecutorRegistry = registry;
    }
}
