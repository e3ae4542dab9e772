package time;

/**
 * Reads a duration made by TimeUnitsKt.toDuration (written from its caller,
 * ReconnectDelayCalculator): a duration is held in milliseconds.
 */
public final class DurationUtils {

    private DurationUtils() {
    }

    /**
     * The duration as a number of milliseconds.
     */
    public static long toLong(long duration) {
        return duration;
    }
}
