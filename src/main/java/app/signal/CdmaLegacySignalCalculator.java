/*
 * Derives a CDMA level from the older SignalStrength getters, but only when the signal is not
 * reported as GSM. GSM signals, or a computed level of 0 or less, give an absent result.
 */
package app.signal;

import android.telephony.SignalStrength;

import com.google.common.base.Optional;

/**
 * Calculate signal level for cdma signal from the legacy {@link SignalStrength} getters.
 */
public class CdmaLegacySignalCalculator implements SignalLevelCalculator {
    @Override
    public Optional<Integer> getSignalLevel(final SignalStrength signalStrength) {
        int level = 0;
        if (!signalStrength.isGsm()) {
            int signalDbm = Math.abs(signalStrength.getCdmaDbm());
            int signalEcio = Math.abs(signalStrength.getCdmaEcio());
            level = CdmaSignalUtils.calculateCdmaLevel(signalDbm, signalEcio);
        }

        return (level > 0) ? Optional.of(level) : Optional.<Integer>absent();
    }
}
