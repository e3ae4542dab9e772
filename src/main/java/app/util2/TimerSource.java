package app.util2;

import java.util.Timer;

/**
 * Hands out a new {@link Timer} on each call ({@link TimerProvider}).
 */
public interface TimerSource {
    Timer get();
}
