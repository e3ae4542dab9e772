/*
 * Reports cellular signal strength as an ASU value taken from the snapshot that
 * SignalStrengthMonitor returns. It gives 99 when telephony is not ready, when no snapshot
 * arrives, or when the snapshot lists no cell strengths. It also handles 5G NR cells in the
 * per-cell level lookup and hands other cell types to the parent.
 */
package app.agent2;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoNr;
import android.telephony.SignalStrength;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.signal.SignalLevelCalculator;

public class CellularSignalStrengthInfo extends SignalStrengthInfo {
    private static final Logger logger = LoggerFactory.getLogger(CellularSignalStrengthInfo.class);

    @Inject
    public CellularSignalStrengthInfo(Set<SignalLevelCalculator> signalStrengthProviders,
                                      SignalStrengthMonitor androidSignalStrengthHelper,
                                      Context context) {
        super(signalStrengthProviders, androidSignalStrengthHelper, context);
    }

    @Override
    public int getSignalStrength() {
        if (!isTelephonyReady()) {
            // 99 is the ASU value that the 3GPP signal quality report uses for unknown or
            // undetectable signal.
            return 99;
        }

        // This call can block for up to the monitor's five-second timeout while it waits for a
        // fresh callback.
        Optional<SignalStrength> signalStrengthOptional = getAndroidSignalStrengthHelper().getSignalStrength();
        int asu;
        if (signalStrengthOptional.isPresent()) {
            asu = toAsuLevel(signalStrengthOptional.get());
            logger.debug("ASU level = {}", asu);
        } else {
            asu = 99;
        }
        return asu;
    }

    @Override
    protected int getLevelOf(CellInfo cellInfo) {
        if (cellInfo instanceof CellInfoNr) {
            return ((CellInfoNr) cellInfo).getCellSignalStrength().getLevel();
        }

        return super.getLevelOf(cellInfo);
    }

    protected int toAsuLevel(SignalStrength signalStrength){
        int asu;
        if (signalStrength.getCellSignalStrengths().isEmpty()) {
            asu = 99;
        } else {
            // Only the first cell strength is used, so on a device that reports several cell types
            // the result depends on the order of that list.
            asu = signalStrength.getCellSignalStrengths().get(0).getAsuLevel();
        }

        return asu;
    }
}
