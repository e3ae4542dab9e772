package app.util2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A countdown on the main looper. Its duration is in milliseconds; once started it ticks every
 * second, each tick carrying the whole seconds still left, and completes when the duration has run
 * out. {@link #getElapsed()} is the count that the timer still has to run down (what its users show
 * and test as the time left, in seconds), {@link #getRemaining()} the same time in milliseconds.
 * Pausing keeps the time left; resuming runs it down again; cancelling stops it for good until the
 * next start.
 */
public class DefaultTimer implements TimerControl {
    private static final long TICK_MILLIS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TimerListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable tick = this::onTick;

    private int duration;
    private long remainingMillis;
    private long deadline;
    private boolean running;
    private boolean paused;

    @Override
    public void addListener(TimerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TimerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void start() {
        synchronized (this) {
            handler.removeCallbacks(tick);
            if (duration <= 0) {
                running = false;
                return;
            }
            remainingMillis = duration;
            deadline = SystemClock.uptimeMillis() + remainingMillis;
            running = true;
            paused = false;
            scheduleNext();
        }
        notifyListeners(TimerEvent.TIMER_EVENT_START);
    }

    @Override
    public void pause() {
        synchronized (this) {
            if (!running || paused) {
                return;
            }
            handler.removeCallbacks(tick);
            remainingMillis = Math.max(0, deadline - SystemClock.uptimeMillis());
            paused = true;
        }
        notifyListeners(TimerEvent.TIMER_EVENT_PAUSE);
    }

    @Override
    public void resume() {
        synchronized (this) {
            if (!running || !paused) {
                return;
            }
            deadline = SystemClock.uptimeMillis() + remainingMillis;
            paused = false;
            scheduleNext();
        }
        notifyListeners(TimerEvent.TIMER_EVENT_RESUME);
    }

    @Override
    public void cancel() {
        synchronized (this) {
            if (!running) {
                return;
            }
            handler.removeCallbacks(tick);
            running = false;
            paused = false;
            remainingMillis = 0;
        }
        notifyListeners(TimerEvent.TIMER_EVENT_CANCEL);
    }

    @Override
    public synchronized int getElapsed() {
        return (int) ((getRemainingMillis() + TICK_MILLIS - 1) / TICK_MILLIS);
    }

    @Override
    public synchronized int getRemaining() {
        return (int) getRemainingMillis();
    }

    @Override
    public synchronized boolean isPaused() {
        return paused;
    }

    @Override
    public synchronized boolean isRunning() {
        return running && !paused;
    }

    private long getRemainingMillis() {
        if (!running) {
            return 0;
        }
        return paused ? remainingMillis : Math.max(0, deadline - SystemClock.uptimeMillis());
    }

    private void scheduleNext() {
        long left = deadline - SystemClock.uptimeMillis();
        long untilNextSecond = left % TICK_MILLIS;
        handler.postDelayed(tick, untilNextSecond == 0 ? Math.min(TICK_MILLIS, left) : untilNextSecond);
    }

    private void onTick() {
        boolean complete;
        synchronized (this) {
            if (!running || paused) {
                return;
            }
            complete = deadline - SystemClock.uptimeMillis() <= 0;
            if (complete) {
                running = false;
                remainingMillis = 0;
            } else {
                scheduleNext();
            }
        }
        notifyListeners(complete ? TimerEvent.TIMER_EVENT_COMPLETE : TimerEvent.TIMER_EVENT_TICK);
    }

    private void notifyListeners(TimerEvent event) {
        int left = getElapsed();
        for (TimerListener listener : listeners) {
            listener.onTimerEvent(event, left);
        }
    }
}
