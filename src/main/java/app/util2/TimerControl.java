/*
 * Contract for a timer that can be started, paused, resumed, cancelled and given a duration. It
 * reports elapsed and remaining counts as ints and notifies registered TimerListeners with a
 * TimerEvent and the elapsed count.
 */
package app.util2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface TimerControl {
    void addListener(TimerListener listener);

    void cancel();

    int getElapsed();

    int getRemaining();

    boolean isPaused();

    boolean isRunning();

    void pause();

    void removeListener(TimerListener listener);

    void resume();

    void setDuration(int duration);

    void start();

    public static enum TimerEvent {
        TIMER_EVENT_START,
        TIMER_EVENT_TICK,
        TIMER_EVENT_PAUSE,
        TIMER_EVENT_RESUME,
        TIMER_EVENT_CANCEL,
        TIMER_EVENT_COMPLETE;

        public static EnumEntries<TimerControl.TimerEvent> getEntries() {
            return $ENTRIES;
        }

        /**
         * Built once from values(), so getEntries lists the six events in declaration order.
         */
        private static final EnumEntries<TimerControl.TimerEvent>
                $ENTRIES = EnumEntriesKt.enumEntries(TimerControl.TimerEvent.values());
    }

    public interface TimerListener {
        void onTimerEvent(TimerEvent event, int elapsed);
    }
}
