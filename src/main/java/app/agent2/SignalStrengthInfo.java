/*
 * Gives the signal level for one slot. It asks that slot's TelephonyManager for its current
 * SignalStrength and passes the reported level through the parent's normalizeLevel.
 */
package app.agent2;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import java.util.Set;

import app.signal.SignalLevelCalculator;

public class SignalStrengthInfo extends MultiSimSignalStrengthInfo {
    @Inject
    public SignalStrengthInfo(Set<SignalLevelCalculator> signalStrengthProviders,
                              SignalStrengthMonitor androidSignalStrengthHelper,
                              Context context) {
        super(signalStrengthProviders, androidSignalStrengthHelper, context);
    }

    @Override
    public int getLevelForSlot(int slotIndex) {
        int level;
        TelephonyManager telephonyManager = getManagerForSubscription(slotIndex);
        SignalStrength signalStrength = null;
        if (telephonyManager != null) {
            signalStrength = telephonyManager.getSignalStrength();
        }

        if (signalStrength != null) {
            level = normalizeLevel(signalStrength.getLevel());
        } else {
            // -1 is returned both when the slot has no manager and when the manager has no
            // reading, so callers cannot tell those two cases apart.
            level = -1;
        }

        return level;
    }
}
