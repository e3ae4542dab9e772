package app.signal;

import com.google.common.base.Optional;

import java.security.InvalidParameterException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to calculate capacity for Lte signal.
 */
final class LteSignalUtils {

    private LteSignalUtils() {
    }

    private static final Logger LOG = LoggerFactory.getLogger(LteSignalUtils.class);
    /**
     * SignalRange does not override equals or hashCode, so keys match by identity. Lookups must
     * use the instances found by findRange.
     */
    private static final Map<SignalRange, Integer> RANGE_LEVELS = new ConcurrentHashMap<>();

    static final int UNKNOWN = -1;
    private static final int RANGE_55 = 55;
    private static final int RANGE_45 = 45;
    private static final int RANGE_35 = 35;
    private static final int RANGE_25 = 25;

    public static final int MIN_SIGNAL = 0;
    public static final int MAX_ASU = 97;
    public static final int MIN_ASU = 0;
    private static final int LEVEL_25 = 25;
    private static final int LEVEL_50 = 50;
    private static final int LEVEL_75 = 75;
    public static final int MAX_LEVEL_INDEX = 4;
    public static final int MAX_LEVEL = 100;

    static {
        // The ranges are half-open and do not overlap, so the order findRange tries them in does
        // not matter.
        RANGE_LEVELS.put(new SignalRange(RANGE_45, RANGE_55), LEVEL_75);
        RANGE_LEVELS.put(new SignalRange(RANGE_35, RANGE_45), LEVEL_50);
        RANGE_LEVELS.put(new SignalRange(RANGE_25, RANGE_35), LEVEL_25);
        RANGE_LEVELS.put(new SignalRange(0, RANGE_25), MIN_SIGNAL);
    }

    /**
     * Converts level and ASU to percentage. As the result, level can't be more than MAX_LEVEL.
     *
     * @param level    0 to 4
     * @param asuLevel 0 to 97
     * @return level from 0 to MAX_LEVEL
     */
    static int combineLevelAndAsu(final int level, final int asuLevel) {
        // Bucket 4 always gives 100, whatever the ASU.
        if (level == MAX_LEVEL_INDEX) {
            return MAX_LEVEL;
        }

        // The ASU refines the base only when its range maps to the same base. For example, level 2
        // with ASU 40 falls in 35..45, which maps to 50, and gives 50 + 12 = 62. Level 2 with ASU
        // 50 keeps 50. ASU 55 or above, or UNKNOWN, falls in no range.
        final int base = (level * 25);
        final Optional<SignalRange> range = findRange(asuLevel);
        if (range.isPresent() && RANGE_LEVELS.get(range.get()) == base) {
            try {
                final int endRange = range.get().toLevel(asuLevel);
                if (endRange > 0 && endRange < 25) {
                    return base + endRange;
                }
            } catch (InvalidParameterException e) {
                LOG.debug("Invalid signal range.", e);
            }
        }
        return base;
    }

    /**
     * Finds range by asuLevel
     *
     * @param asuLevel ASU level to look up
     * @return the {@link SignalRange} containing asuLevel, or absent if there is none
     */
    private static Optional<SignalRange> findRange(final int asuLevel) {
        SignalRange signalRange = null;
        for (SignalRange range : RANGE_LEVELS.keySet()) {
            if (range.contains(asuLevel)) {
                signalRange = range;
                break;
            }
        }
        return Optional.fromNullable(signalRange);
    }

    static boolean isValidAsu(final int asu) {
        return (asu >= MIN_ASU) && (asu <= MAX_ASU);
    }
}
