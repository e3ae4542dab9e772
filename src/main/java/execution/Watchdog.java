/*
 * Logs a warning with the task and its creation stack when a watched task is still running 120
 * seconds after watch was called. It holds only one timeout at a time, so Pipeline cancels the
 * previous watch before it starts the next.
 */
package execution;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watchdog implementation that provides pipeline execution timeout warning.
 */
public class Watchdog {

    private static final int TIMEOUT_SECONDS = 120;
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;
    private static final Logger logger = LoggerFactory.getLogger(Watchdog.class);

    private final ScheduledExecutorService scheduler;

    private ScheduledFuture timeoutFuture;
    private TrackedTask currentTask;

    public Watchdog() {
        // Uses one scheduler thread of its own, separate from the pipeline executor.
        scheduler = Executors.newScheduledThreadPool(1);
    }

    public void watch(final TrackedTask task) {
        currentTask = task;
        timeoutFuture = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                logger.warn(" - task {} is on pipeline for more then {} {}", currentTask, TIMEOUT_SECONDS, TIMEOUT_UNIT);
                for (StackTraceElement traceElement : task.getCreationStack()) {
                    logger.warn(" - {}", traceElement);
                }
            }
        }, TIMEOUT_SECONDS, TIMEOUT_UNIT);
    }

    /**
     * Requires an earlier watch call; before one, timeoutFuture is null.
     */
    public void cancelWatch() {
        timeoutFuture.cancel(true);
    }
}
