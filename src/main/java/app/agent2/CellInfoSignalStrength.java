/*
 * Produces a signal-bar value from the first registered cell reported by
 * TelephonyManager.getAllCellInfo. The raw per-technology level from getLevelOf goes through
 * normalizeLevel before it is returned. The parent's getSignalBars is used instead when there is
 * no TelephonyManager or no cell level could be read.
 */
package app.agent2;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import app.signal.SignalLevelCalculator;
import app.util2.PercentUtils;

import com.google.inject.Inject;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CellInfoSignalStrength extends DefaultSignalStrengthInfo {
    /**
     * Sentinel from readCellInfoLevel meaning no registered cell was read; getSignalBars takes it
     * as the cue to use the parent's result.
     */
    protected static final int INVALID_LEVEL = -1;
    private static final Logger LOG72 = LoggerFactory.getLogger(CellInfoSignalStrength.class);
    private static final int SIGNAL_BITS = 4;

    @Inject
    public CellInfoSignalStrength(Set<SignalLevelCalculator> signalLevelCalculators,
                                  SignalStrengthMonitor signalStrengthMonitor,
                                  Context context) {
        super(signalLevelCalculators, signalStrengthMonitor, context);
    }

    /**
     * Android's CellSignalStrength.getLevel runs from 0 to 4, and SIGNAL_BITS is that top level.
     * The level and 4 go to PercentUtils.percentOf, and clampPercent clamps the result.
     */
    protected static int normalizeLevel(int level) {
        return PercentUtils.clampPercent(
                PercentUtils.percentOf(level, SIGNAL_BITS));
    }

    /**
     * Only the first cell marked registered is used. A null list, no registered cell, or a
     * SecurityException from missing location permission all yield INVALID_LEVEL.
     */
    private int readCellInfoLevel(TelephonyManager telephonyManager) {
        try {
            final List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo.isRegistered()) {
                        LOG72.debug("Got CellInfo: {}", cellInfo);
                        return normalizeLevel(getLevelOf(cellInfo));
                    }
                }
            }
        } catch (SecurityException e) {
            LOG72.debug("Failed to get cell info due to lack of location permissions");
        }
        return INVALID_LEVEL;
    }

    @Override
    public int getSignalBars() {
        final TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager == null) {
            LOG72.warn("TelephonyManager is null");
            return super.getSignalBars();
        }
        int signalStrength = readCellInfoLevel(telephonyManager);
        LOG72.debug("Got signal strength from CellInfo: {}", signalStrength);
        return (signalStrength != INVALID_LEVEL) ? signalStrength : super.getSignalBars();
    }

    protected int getLevelOf(CellInfo cellInfo) {
        if (cellInfo instanceof CellInfoCdma) {
            return ((CellInfoCdma) cellInfo).getCellSignalStrength().getLevel();
        }

        if (cellInfo instanceof CellInfoGsm) {
            return ((CellInfoGsm) cellInfo).getCellSignalStrength().getLevel();
        }

        if (cellInfo instanceof CellInfoLte) {
            return ((CellInfoLte) cellInfo).getCellSignalStrength().getLevel();
        }

        if (cellInfo instanceof CellInfoWcdma) {
            return ((CellInfoWcdma) cellInfo).getCellSignalStrength().getLevel();
        }

        // Cell types other than CDMA, GSM, LTE and WCDMA give 0 rather than INVALID_LEVEL. A
        // registered cell of such a type is therefore normalized and returned instead of falling
        // back to the parent.
        return 0;
    }

    /**
     * Exposes the private lookup to subclasses unchanged, including its INVALID_LEVEL result.
     */
    protected int getCellInfoLevel(TelephonyManager telephonyManager) {
        return readCellInfoLevel(telephonyManager);
    }
}
