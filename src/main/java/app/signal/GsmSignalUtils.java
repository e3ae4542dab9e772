package app.signal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for calculating capacity for GSM.
 */
final class GsmSignalUtils {

    private GsmSignalUtils() {
    }

    private static final int MIN_VALID_ASU = 3;
    private static final int FULL_LEVEL_ASU = 12;
    private static final int MAX_ASU = 98;
    private static final Logger LOG = LoggerFactory.getLogger(GsmSignalUtils.class);

    /**
     * Converts asu to level.
     *
     * @param asu GSM ASU value
     * @return level from 0 to 100, 0 if the ASU is not valid
     */
    static int asuToLevel(final int asu) {

        if (isValidAsu(asu)) {
            LOG.debug("Cellular GSM signal was changed = {}.", asu);
            return isFullLevelAsu(asu) ? SignalLevelCalculator.MAX_LEVEL : (asu * SignalLevelCalculator.MAX_LEVEL / FULL_LEVEL_ASU);
        }
        return 0;
    }

    private static boolean isValidAsu(final int asu) {
        return (asu >= MIN_VALID_ASU) && (asu <= MAX_ASU);
    }

    private static boolean isFullLevelAsu(final int asu) {
        return (asu >= FULL_LEVEL_ASU) && (asu <= MAX_ASU);
    }
}
