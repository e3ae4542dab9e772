/*
 * Runs one Runnable repeatedly with a fixed delay and pauses it while the screen is off. It
 * resumes through a broadcast receiver that the first schedule registers. State goes from DISABLED
 * to RUNNING on scheduleTask, between RUNNING and PAUSED on screen-off and screen-on, and back to
 * DISABLED on killTask. Every public method is synchronized on the instance, so receiver callbacks
 * and direct calls do not interleave.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import kotlin.Unit;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.quaritor.mobicontrol.ui.BroadcastAction;
import net.quaritor.mobicontrol.ui.BroadcastReceiverAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScheduledTaskHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledTaskHelper.class);
    private static final BroadcastAction PAUSE_INTENT = BroadcastAction.ACTION_SCREEN_OFF;
    private static final BroadcastAction RESUME_INTENT = BroadcastAction.ACTION_SCREEN_ON;
    private final ScheduledExecutorService executorService;
    private final BroadcastReceiverAdapter broadcastReceiver;
    private ScheduledFuture<?> scheduledFuture;
    private TaskState state;
    private Runnable task;
    private int pollPeriod;

    @Inject
    public ScheduledTaskHelper(final ScheduledExecutorService executorService, final BroadcastReceiverAdapter broadcastReceiver) {
        this.executorService = executorService;
        this.broadcastReceiver = broadcastReceiver;
        this.state = TaskState.DISABLED;
    }

    /**
     * cancel(false) lets a run already in progress finish. The future reference is kept, so a
     * later call cancels the same finished future again.
     */
    private synchronized void disableTask() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
        }
    }

    public synchronized boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /**
     * Returning to DISABLED makes the next scheduleTask register the receiver again.
     */
    public synchronized void killTask() {
        LOGGER.debug("disabling scheduled task: {}", task);
        disableTask();
        broadcastReceiver.unregister();
        state = TaskState.DISABLED;
    }

    public synchronized void pause() {
        if (state == TaskState.RUNNING) {
            LOGGER.debug("pausing scheduled task: {}", task);
            disableTask();
            state = TaskState.PAUSED;
        }
    }

    public synchronized void processAction(final BroadcastAction action) {
        if (action == PAUSE_INTENT) {
            pause();
        } else if (action == RESUME_INTENT) {
            resume();
        }
    }

    /**
     * Reuses the last task and period. Because the state is PAUSED, scheduleTask does not register
     * the receiver a second time.
     */
    public synchronized void resume() {
        if (state == TaskState.PAUSED) {
            LOGGER.debug("resuming scheduled task: {}", task);
            if (task == null) {
                throw new IllegalStateException("Task is not expected to be null");
            }
            scheduleTask(task, pollPeriod);
        }
    }

    /**
     * Registers the receiver only from DISABLED; otherwise it cancels the current future, so only
     * one schedule is live. The initial delay is zero, so with 333 ms each run starts 333 ms after
     * the previous one ends.
     */
    public synchronized void scheduleTask(final Runnable task, final int pollPeriod) {
        LOGGER.debug("scheduling task: {} - poll period: {}", task, pollPeriod);
        this.task = task;
        this.pollPeriod = pollPeriod;

        if (this.state == TaskState.DISABLED) {
            this.broadcastReceiver.register(action -> {
                processAction(action);
                return Unit.INSTANCE;
            }, RESUME_INTENT, PAUSE_INTENT);
        } else {
            disableTask();
        }

        scheduledFuture = executorService.scheduleWithFixedDelay(task, 0, pollPeriod, TimeUnit.MILLISECONDS);
        state = TaskState.RUNNING;
    }
}
