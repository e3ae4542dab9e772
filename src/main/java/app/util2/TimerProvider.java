package app.util2;

import java.util.Timer;

public final class TimerProvider implements TimerSource {
    /**
     * Creates a new {@link Timer}.
     *
     * @return timer
     */
    @Override
    public Timer get() {
        // Each call makes a new Timer; the caller owns it and is responsible for cancelling it.
        return new Timer();
    }
}
