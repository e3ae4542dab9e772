/*
 * Runs one repeating task at a time for the injected executor: each scheduleTask call cancels the
 * previous future before starting the new one. Both methods synchronize on the instance, so the
 * cancel-and-replace steps of two callers cannot interleave.
 */
package encryption;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to schedule tasks for delayed execution.
 */
@Singleton
public class DelayedTaskScheduler {

    private final ScheduledExecutorService executor;

    /**
     * Absent until the first scheduleTask call; after a cancel it still holds the cancelled
     * future, so cancelling again has no further effect.
     */
    private Optional<? extends ScheduledFuture<?>> scheduledTask;

    @Inject
    public DelayedTaskScheduler(ScheduledExecutorService executor) {
        this.executor = executor;
        this.scheduledTask = Optional.absent();
    }


    synchronized void cancelScheduledTask() {
        if (scheduledTask.isPresent()) {
            // Passing false lets a run already in progress finish instead of interrupting it.
            scheduledTask.get().cancel(false);
        }
    }

    public synchronized void scheduleTask(Runnable task, int delay) {
        cancelScheduledTask();
        // Initial delay 0 runs the task at once; delay is the gap in milliseconds between the end
        // of one run and the start of the next, e.g. 1000 gives about one run per second.
        this.scheduledTask = Optional.of(executor.scheduleWithFixedDelay(task, 0, delay, TimeUnit.MILLISECONDS));
    }
}
