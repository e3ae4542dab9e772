/*
 * Runs submitted tasks one at a time, in submission order, on the injected executor, and rolls a
 * task back when it fails. The head of taskQueue is the running task and stays there until it
 * finishes. submit starts a task at once only when the queue is empty, and completeTask or
 * failTask then drop the head and start the next. Each running task is watched by Watchdog, its
 * result reaches the caller's callback through the executor, and every queue access happens under
 * the Pipeline lock.
 */
package execution;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import concurrency.SingleCoreExecutor;
import app.messagebus.MessageBus;

public class Pipeline {
    private static final Logger logger = LoggerFactory.getLogger(Pipeline.class);

    private final ExecutorService executor;
    private final Queue<TrackedTask<?, ?>> taskQueue = new LinkedList<>();
    private final Watchdog watchdog;
    private final ErrorHandlerChain errorHandler;
    private final IdleMonitor idleMonitor;

    @Inject
    public Pipeline(@PipelineExecutor final ExecutorService executor,
                    @SingleCoreExecutor final ScheduledExecutorService scheduledExecutor,
                    final Set<ErrorHandler> handlers,
                    final Watchdog watchdog,
                    final MessageBus messageBus) {
        this.executor = executor;
        this.watchdog = watchdog;
        // Copies the injected set into a list, so handler order is the set's iteration order.
        this.errorHandler = new ErrorHandlerChain(new LinkedList<>(handlers));
        idleMonitor = new IdleMonitor(scheduledExecutor, this, messageBus);
    }

    public synchronized boolean isIdle() {
        return taskQueue.isEmpty();
    }

    public <T, E extends Throwable> void execute(PipelineTask<T, E> task) {
        submit(task, Callbacks.<T>noOp());
    }

    public synchronized <T, E extends Throwable> void submit(final PipelineTask<T, E> task,
                                                             final Callback<T> callback) {
        idleMonitor.markBusy();
        final TrackedTask<T, E> trackedTask = wrapTask(task, callback);
        // Example: submit A, then B; A is added and run at once, B finds A in the queue, so the
        // size becomes 2 and B waits.
        if (taskQueue.isEmpty()) { // task can be directly submitted to the executor
            taskQueue.add(trackedTask);
            watchdog.watch(trackedTask);
            runOnExecutor(trackedTask);
        } else { // task needs to be queued
            taskQueue.add(trackedTask);
            logger.debug("task queued - pipeline now has {} pending tasks", taskQueue.size());
        }
    }

    private <T, E extends Throwable> TrackedTask<T, E> wrapTask(final PipelineTask<T, E> task, Callback<T> callback) {
        // wrapOnce makes only the first call from the task count, so a task that reports twice, or
        // reports both success and failure, completes only once.
        return new TrackedTask<>(task, Callbacks.wrapOnce(new Callback<T>() {
            @Override
            public void onSuccess(final T result) {
                completeTask(result, callback);
            }

            @Override
            public void onFailure(final Throwable error) {
                rollbackTask(task, callback, error);
            }
        }));
    }

    private synchronized void rollbackTask(final PipelineTask<?, ?> task, final Callback<?> callback, final Throwable error) {
        // Rollback runs on the executor before the caller learns of the failure; a rollback error
        // replaces the original error in what the caller receives.
        runOnExecutor(new RollbackRunnable(task, Callbacks.wrapOnce(new Callback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                failTask(callback, error);
            }

            @Override
            public void onFailure(final Throwable rollbackError) {
                failTask(callback, rollbackError);
            }
        })));
    }

    private synchronized void failTask(final Callback<?> callback, final Throwable error) {
        // The callback and error dispatch are queued on the executor before the next task, so on
        // the single-thread executor from PipelineModule they run first.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
                errorHandler.dispatchError(error);
            }
        });
        // The watch is cancelled before advanceQueue starts a new one, because Watchdog keeps only
        // one pending timeout.
        watchdog.cancelWatch();
        advanceQueue();
    }

    private synchronized <T> void completeTask(final T result, final Callback<T> callback) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
        watchdog.cancelWatch();
        advanceQueue();
    }

    private void advanceQueue() {
        // Poll must come before peek because the head is the finished task; peeking first would
        // run it again. Example: queue [A, B] becomes [B] and B starts; queue [B] becomes empty
        // and the idle timer starts.
        taskQueue.poll(); // removes completed task
        final TrackedTask<?, ?> task = taskQueue.peek(); // get next task in queue
        if (task == null) {
            idleMonitor.restartIdleTimer();
        } else {
            logger.debug("starting queued task - pipeline now has {} pending tasks", taskQueue.size());
            watchdog.watch(task);
            runOnExecutor(task);
        }
    }

    private void runOnExecutor(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Catches any Throwable the work throws and sends it to the error handlers instead
                // of letting it reach the executor.
                try {
                    task.run();
                } catch (Throwable e) {
                    errorHandler.dispatchError(e);
                }
            }
        });
    }
}
