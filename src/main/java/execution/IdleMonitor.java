/*
 * Tracks whether the pipeline is busy and broadcasts a busy message on the message bus when work
 * starts, and an idle message once the queue has stayed empty for four seconds. Pipeline calls
 * markBusy on each submit, which cancels any pending idle check, and restartIdleTimer when its
 * queue drains, which schedules checkIdle on the scheduler. checkIdle asks the pipeline again when
 * it runs, so it broadcasts only if the queue is still empty then.
 */
package execution;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import concurrency.SingleCoreExecutor;
import app.messagebus.MessageBus;

public class IdleMonitor {
    private static final Logger logger = LoggerFactory.getLogger(IdleMonitor.class);

    public static final String IDLE_ACTION = "net.quaritor.mobicontrol.PIPELINE_IDLE";
    public static final String BUSY_ACTION = "net.quaritor.mobicontrol.PIPELINE_BUSY";
    private static final int IDLE_DELAY_SECONDS = 4;

    private final ScheduledExecutorService scheduler;
    private final Pipeline pipeline;
    private final MessageBus broadcaster;

    private boolean busy;
    private ScheduledFuture<?> idleFuture;

    IdleMonitor(@SingleCoreExecutor final ScheduledExecutorService scheduler, final Pipeline pipeline, final MessageBus broadcaster) {
        this.scheduler = scheduler;
        this.pipeline = pipeline;
        this.broadcaster = broadcaster;
    }

    protected synchronized Void checkIdle() {
        final boolean idle = pipeline.isIdle();
        // busy becomes false only here, so after an idle broadcast the next markBusy broadcasts
        // BUSY_ACTION again.
        busy = !idle;
        if (idle) {
            logger.debug("-- IDLE STAGE --");
            broadcaster.broadcast(IDLE_ACTION);
        }
        return null;
    }

    private boolean isIdleScheduled() {
        final Future<?> future = idleFuture;
        return future != null && (!future.isDone() || !idleFuture.isCancelled());
    }

    protected boolean isBusy() {
        return busy;
    }

    synchronized void markBusy() {
        cancelIdleTimer();
        // BUSY_ACTION goes out only on a change from idle, so back-to-back submits broadcast it
        // once.
        if (!busy) {
            busy = true;
            logger.debug("-- BUSY STAGE --");
            broadcaster.broadcast(BUSY_ACTION);
        }
    }

    synchronized void restartIdleTimer() {
        cancelIdleTimer();
        scheduleIdleCheck();
    }

    protected void cancelIdleTimer() {
        if (isIdleScheduled()) {
            // Passing true lets cancel interrupt a check that is already running.
            idleFuture.cancel(true);
        }
    }

    protected void scheduleIdleCheck() {
        idleFuture = scheduler.schedule(new Callable<Void>() {
            @Override
            public Void call() {
                return checkIdle();
            }
        }, IDLE_DELAY_SECONDS, TimeUnit.SECONDS);
    }
}
