package time;

/**
 * The unit a duration is given in (written from its caller, ReconnectDelayCalculator, which gives
 * milliseconds): each unit holds its length in milliseconds, the unit durations are held in.
 */
public enum TimeUnit2 {
    MILLISECONDS(1L);

    final long millis;

    TimeUnit2(long millis) {
        this.millis = millis;
    }
}
