package app.signal;

import app.util2.Preconditions2;

import java.security.InvalidParameterException;

/**
 * Provides information about a signal range and converts values inside it to a level.
 */
public class SignalRange {

    private static final double LEVEL_SPAN = 25.0;
    private static final int DEFAULT_STEP = 1;
    private final int minValue;
    private final int maxValue;

    /**
     * A range must not be empty: min has to be below max.
     */
    public SignalRange(final int min, final int max) {
        Preconditions2.checkArgument(min < max, "[SignalRange] Min value should not bigger than Max value");
        this.minValue = min;
        this.maxValue = max;
    }

    /**
     * Converts signal to level
     *
     * @param signal value inside the range
     * @return level from slot
     */
    public int toLevel(final int signal) {
        if (!contains(signal)) {
            throw new InvalidParameterException("Input value is not in the range");
        }
        // The range is split into 25 steps. For 45..55 each step is 0.4, so 50 gives (int) 12.5 =
        // 12. For 0..25 each step is 1, so the signal is returned unchanged.
        return (int) ((signal - minValue) / ((maxValue - minValue) / LEVEL_SPAN));
    }

    /**
     * @return maximum value inclusive
     */
    public int getMaxInclusive() {
        return maxValue - DEFAULT_STEP;
    }

    /**
     * @return minimum value inclusive
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * Half-open: min is included and max is excluded.
     */
    public boolean contains(final int value) {
        return minValue <= value && value < maxValue;
    }
}
