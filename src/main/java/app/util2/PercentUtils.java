/*
 * Integer percentage helpers: capping a value at 100 and computing one value as a percentage of
 * another.
 */
package app.util2;

public final class PercentUtils {
    private static final int MAX_PERCENT = 100;

    private PercentUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static int clampPercent(final int value) {
        // Caps only the upper end, e.g. 150 gives 100 while -5 stays -5.
        return Math.min(MAX_PERCENT, value);
    }

    public static int percentOf(final int partialDividend,
                                final int wholeDivisor) {
        // Multiplies before dividing, so 1 of 3 gives 33 rather than 0. A zero whole throws
        // ArithmeticException.
        return partialDividend * MAX_PERCENT / wholeDivisor;
    }
}
