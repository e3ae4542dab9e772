/*
 * Finishes an activity when a countdown runs out. A timer built in the constructor forwards each
 * tick to the subclass and finishes the activity on completion. The duration comes from the
 * constructor or setDefaultTimeout. A positive TIMEOUT_EXTRA in the launch intent overrides it
 * when the timer starts after creation, and destruction pauses the timer.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;

import app.util2.DefaultTimer;
import app.util2.TimerControl;

public abstract class TimeoutActivity extends BaseFragmentActivity {

    public static final String TIMEOUT_EXTRA = "net.quaritor.mobicontrol.ui.TimeoutActivity.TIMEOUT";
    private final TimerControl timer;

    /**
     * Sets the starting duration; a positive intent extra still replaces it in onPostCreate.
     */
    protected TimeoutActivity(int timeout) {
        this();
        timer.setDuration(timeout);
    }

    protected TimeoutActivity() {
        this.timer = new DefaultTimer();
        this.timer.addListener(new TimerControl.TimerListener() {
            @Override
            public void onTimerEvent(TimerControl.TimerEvent timerEvent, int seconds) {
                // Only tick and complete events are acted on; any other event is ignored.
                switch (timerEvent) {
                    case TIMER_EVENT_TICK:
                        onTimerTick(seconds);
                        break;
                    case TIMER_EVENT_COMPLETE:
                        onTimerFinished();
                        break;
                }
            }
        });
    }

    /**
     * Returns whatever the timer's getElapsed reports, with no conversion.
     */
    public int getTimeLeft() {
        return timer.getElapsed();
    }

    protected abstract void onTimerTick(int seconds);

    @Override
    public void onDestroyInternal() {
        stopTimer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // -1 marks a missing extra; zero or negative values keep the duration already set.
        int timeout = getIntent().getIntExtra(TIMEOUT_EXTRA, -1);
        if (timeout > 0) {
            timer.setDuration(timeout);
        }
        timer.start();
    }

    protected void onTimerFinished() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Sets the new duration and calls start again; zero or negative values change nothing.
     */
    public void setDefaultTimeout(final int seconds) {
        if (seconds > 0) {
            timer.setDuration(seconds);
            timer.start();
        }
    }

    /**
     * Pauses only when not already paused, so a second call does nothing.
     */
    protected synchronized void stopTimer() {
        if (!timer.isPaused()) {
            timer.pause();
        }
    }
}
