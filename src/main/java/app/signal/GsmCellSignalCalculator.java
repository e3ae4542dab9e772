/*
 * Derives a GSM level from the ASU of the first CellSignalStrengthGsm entry via
 * GsmSignalUtils.asuToLevel. ASU 3 to 11 scales as asu * 100 / 12, so 6 gives 50. ASU 12 to 98
 * gives 100, and anything else, such as 99, gives 0 and so an absent result.
 */
package app.signal;

import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.SignalStrength;

import com.google.common.base.Optional;

import java.util.List;

/**
 * Calculate signal level for gsm signal from the {@link CellSignalStrength} list.
 */
public class GsmCellSignalCalculator implements SignalLevelCalculator {
    @Override
    public Optional<Integer> getSignalLevel(final SignalStrength signalStrength) {
        final int level;
        final List<? extends CellSignalStrength> signalStrengths = signalStrength.getCellSignalStrengths(CellSignalStrengthGsm.class);
        if (!signalStrengths.isEmpty()) {
            int asu = ((CellSignalStrengthGsm) signalStrengths.get(0)).getAsuLevel();
            level = GsmSignalUtils.asuToLevel(asu);
        } else {
            level = 0;
        }
        return (level > 0) ? Optional.of(level) : Optional.<Integer>absent();
    }
}
