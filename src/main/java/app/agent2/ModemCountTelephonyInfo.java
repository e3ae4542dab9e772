/*
 * Inherits subscription-based telephony info and changes only getSignalStrength.
 */
package app.agent2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import requirements.RequirementsChecker;

/**
 * An implementation of {@link TelephonyInfo},
 * which returns active modem count as signalStrength
 */

public class ModemCountTelephonyInfo extends SubscriptionTelephonyInfo2 {
    @Inject
    public ModemCountTelephonyInfo(final Context context, final TelephonyInfoStorage storageFactory, final RequirementsChecker requirementsChecker, SignalStrengthInfo2 signalStrengthInfo) {
        super(context, storageFactory, requirementsChecker, signalStrengthInfo);
    }

    @Override
    public int getSignalStrength() {
        TelephonyManager telephonyManager = getTelephonyManager();
        // getActiveModemCount is an API 30 call, which matches TelephonyInfoApi30Module binding
        // this class from R. Without a TelephonyManager the result is INVALID_VALUE (-1), so
        // callers can tell it apart from a count of 0.
        return telephonyManager != null ? telephonyManager.getActiveModemCount() : INVALID_VALUE;
    }
}
