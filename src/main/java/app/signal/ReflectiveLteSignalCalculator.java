package app.signal;

import android.annotation.SuppressLint;
import android.telephony.SignalStrength;

import com.google.common.base.Optional;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculate signal level for lte signal through the hidden {@link SignalStrength} methods.
 */
public class ReflectiveLteSignalCalculator implements SignalLevelCalculator {

    private static final Logger LOG = LoggerFactory.getLogger(ReflectiveLteSignalCalculator.class);

    /**
     * Any failure, such as a missing method or a null result, leaves UNKNOWN, so only the base
     * level is used.
     */
    private static int readLteAsuLevel(final SignalStrength signalStrength) {
        int asuLevel = LteSignalUtils.UNKNOWN;
        try {
            Method defineMethod = signalStrength.getClass().getMethod("getLteAsuLevel");
            asuLevel = (int) defineMethod.invoke(signalStrength);
        } catch (Exception e) {
            LOG.debug("GetLteAsuLevel() is not available.", e);
        }
        asuLevel = LteSignalUtils.isValidAsu(asuLevel) ? asuLevel : LteSignalUtils.UNKNOWN;
        return asuLevel;
    }

    /**
     * Returns 0 when the hidden method cannot be called.
     */
    private static int readLteLevel(final SignalStrength signalStrength) {
        int level = 0;
        try {
            Method defineMethod = signalStrength.getClass().getMethod("getLteLevel");
            level = (int) defineMethod.invoke(signalStrength);
        } catch (Exception e) {
            LOG.error("getLteLevel() is not available.", e);
        }
        return level;
    }

    /**
     * Calculate level for lte.
     *
     * @param signalStrength signal to read the lte values from
     * @return Level of lte signal
     */
    private int calculateLevel(final SignalStrength signalStrength) {
        final int level = readLteLevel(signalStrength);
        final int asuLevel = readLteAsuLevel(signalStrength);
        return LteSignalUtils.combineLevelAndAsu(level, asuLevel);
    }

    /**
     * Verifies whether the device supports getLteLevel or not.
     *
     * @param signalStrength signal to read the lte level from
     * @return true if supported
     */
    @SuppressLint("VisibleForTests")
    private static boolean hasLteLevel(final SignalStrength signalStrength) {
        // A real level of 0 cannot be told apart from a missing method. Such a signal is reported
        // as absent, even when its ASU alone would give up to 24.
        final int lteLevel = readLteLevel(signalStrength);
        return lteLevel != 0;
    }

    @Override
    public Optional<Integer> getSignalLevel(final SignalStrength signalStrength) {
        final int level;
        // The hidden LTE level is read twice: once here and again in calculateLevel.
        if (signalStrength.isGsm() && hasLteLevel(signalStrength)) {
            level = calculateLevel(signalStrength);
            LOG.debug("result={}", level);
        } else {
            level = LteSignalUtils.UNKNOWN;
        }

        return (level > 0) ? Optional.of(level) : Optional.<Integer>absent();
    }
}
