/*
 * Derives a CDMA level from the first CellSignalStrengthCdma entry of a SignalStrength by passing
 * its absolute dBm and Ec/Io values to CdmaSignalUtils. No CDMA entry, or a level of 0 or less,
 * gives an absent result.
 */
package app.signal;

import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;

import com.google.common.base.Optional;

import java.util.List;

/**
 * Calculate signal level for cdma signal from the {@link CellSignalStrength} list.
 */
public class CdmaCellSignalCalculator implements SignalLevelCalculator {
    @Override
    public Optional<Integer> getSignalLevel(final SignalStrength signalStrength) {
        final int level;
        final List<? extends CellSignalStrength> signalStrengths = signalStrength.getCellSignalStrengths(CellSignalStrengthCdma.class);
        if (!signalStrengths.isEmpty()) {
            CellSignalStrengthCdma signalStrengthCdma = (CellSignalStrengthCdma) signalStrengths.get(0);
            // Taking abs turns the negative readings into the positive magnitudes the utility
            // expects; for example -75 dBm and -90 Ec/Io become 75 and 90, which the utility maps
            // to 90.
            int signalDbm = Math.abs(signalStrengthCdma.getDbm());
            int signalEcio = Math.abs(signalStrengthCdma.getCdmaEcio());
            level = CdmaSignalUtils.calculateCdmaLevel(signalDbm, signalEcio);
        } else {
            level = 0;
        }
        return (level > 0) ? Optional.of(level) : Optional.<Integer>absent();
    }
}
