/*
 * Reports the signal level for one SIM. It creates a TelephonyManager bound to that subscription
 * and hands it to the inherited cell-info level calculation.
 */
package app.agent2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import java.util.Set;

import app.signal.SignalLevelCalculator;

public class MultiSimSignalStrengthInfo extends CellInfoSignalStrength {

    @Inject
    public MultiSimSignalStrengthInfo(Set<SignalLevelCalculator> signalStrengthProviders, SignalStrengthMonitor androidSignalStrengthHelper, Context context) {
        super(signalStrengthProviders, androidSignalStrengthHelper, context);
    }

    @Override
    public int getLevelForSlot(int slotIndex) {
        // The slot index is passed unchanged as the subscription id.
        TelephonyManager telephonyManager = getManagerForSubscription(slotIndex);
        if (telephonyManager != null) {
            return getCellInfoLevel(telephonyManager);
        }

        // A result of -1 means no base telephony manager was available.
        return -1;
    }

    /**
     * Returns null when the base class has no telephony manager.
     */
    protected final TelephonyManager getManagerForSubscription(int subscriptionId) {
        TelephonyManager managerForSubscriptionId = null;
        TelephonyManager telephonyService = getTelephonyManager();
        if (telephonyService != null) {
            managerForSubscriptionId = telephonyService.createForSubscriptionId(subscriptionId);
        }

        return managerForSubscriptionId;
    }

}
