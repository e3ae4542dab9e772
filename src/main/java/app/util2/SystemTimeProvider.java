package app.util2;

/**
 * The system's monotonic clock in milliseconds, one point for both bounds. It keeps running when
 * nothing else moves time on (a Robolectric main looper too), so timed waits end.
 */
public class SystemTimeProvider implements TimeSource {

    @Override
    public long getLowerBound() {
        return now();
    }

    @Override
    public long getUpperBound() {
        return now();
    }

    private static long now() {
        return System.nanoTime() / 1_000_000L;
    }
}
