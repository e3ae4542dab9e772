/*
 * Reads the GSM ASU from the legacy getter when the signal reports GSM, and converts it with the
 * same asuToLevel rule as the cell-list calculator. Non-GSM signals, or a level of 0, give an
 * absent result.
 */
package app.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;

/**
 * Calculate signal level for gsm signal from the legacy {@link SignalStrength} getters.
 */
public class GsmSignalCalculator implements SignalLevelCalculator {
    @Override
    public Optional<Integer> getSignalLevel(final SignalStrength signalStrength) {
        final int level;
        if (signalStrength.isGsm()) {
            int asu = signalStrength.getGsmSignalStrength();
            level = GsmSignalUtils.asuToLevel(asu);
        } else {
            level = 0;
        }

        return (level > 0) ? Optional.of(level) : Optional.<Integer>absent();
    }
}
