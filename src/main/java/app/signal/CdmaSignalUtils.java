/*
 * Maps absolute CDMA dBm and Ec/Io magnitudes to a level of at most 100, shared by both CDMA
 * calculators.
 */
package app.signal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for calculating capacity for CDMA.
 */
final class CdmaSignalUtils {

    private CdmaSignalUtils() {
    }

    private static final int DBM_FLOOR = -115;
    private static final int DBM_OFFSET = -60;
    private static final int ECIO_FLOOR = -170;
    private static final int ECIO_OFFSET = -80;

    private static final Logger LOG = LoggerFactory.getLogger(CdmaSignalUtils.class);

    static int calculateCdmaLevel(final int signalDbm, final int signalEcio) {
        final int dbm = (signalDbm + DBM_OFFSET);
        final int ecio = (signalEcio + ECIO_OFFSET);
        LOG.debug("calculate cellular signal signalDbm={}, signalEcio={}.", dbm, ecio);
        // Each input is shifted by its offset, and the smaller non-negative result is subtracted
        // from 100. For 75 and 90 the shifted values are 15 and 10, giving 90. If both are
        // negative, as for 50 and 70, the result is 0. A shifted value over 100 gives a negative
        // level, which the callers treat as absent.
        if (dbm >= 0 && ecio >= 0) {
            return SignalLevelCalculator.MAX_LEVEL - (dbm >= ecio ? ecio : dbm);
        } else if (dbm >= 0 && ecio < 0) {
            return SignalLevelCalculator.MAX_LEVEL - dbm;
        } else if (dbm < 0 && ecio >= 0) {
            return SignalLevelCalculator.MAX_LEVEL - ecio;
        }
        return 0;
    }
}
