package app.signal;

import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;

import com.google.common.base.Optional;

import java.util.List;

/**
 * Calculate signal level for Lte signal from the {@link CellSignalStrength} list.
 */
public class LteCellSignalCalculator implements SignalLevelCalculator {
    @Override
    public Optional<Integer> getSignalLevel(final SignalStrength signalStrength) {
        final List<? extends CellSignalStrength> strengths = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
        // UNKNOWN is -1, so a missing LTE entry is returned as absent.
        int level = LteSignalUtils.UNKNOWN;
        if (!strengths.isEmpty()) {
            level = calculateLteLevel(strengths.get(0));
        }
        return (level > 0) ? Optional.of(level) : Optional.<Integer>absent();
    }

    /* Combines the reported level with the ASU level, the latter only when it is valid. */
    protected int calculateLteLevel(final CellSignalStrength signalStrength) {
        // getLevel gives a 0 to 4 bucket. For example, level 2 with ASU 40 gives 62, and an
        // invalid ASU leaves just the base of 50.
        final int level = signalStrength.getLevel();
        int asuLevel = signalStrength.getAsuLevel();
        asuLevel = LteSignalUtils.isValidAsu(asuLevel) ? asuLevel : LteSignalUtils.UNKNOWN;
        return LteSignalUtils.combineLevelAndAsu(level, asuLevel);
    }
}
