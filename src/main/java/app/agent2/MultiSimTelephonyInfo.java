/*
 * Subscription-based telephony info whose getSignalStrength override returns the device's phone
 * slot count.
 */
package app.agent2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import requirements.RequirementsChecker;

public class MultiSimTelephonyInfo extends SubscriptionTelephonyInfo3 {

    @Inject
    public MultiSimTelephonyInfo(Context context, TelephonyInfoStorage telephonyInfoStorage, RequirementsChecker requirementsChecker,
                                 SignalStrengthInfo2 signalStrengthInfo) {
        super(context, telephonyInfoStorage, requirementsChecker, signalStrengthInfo);
    }

    public static void noOp() {
    }

    @Override
    public int getSignalStrength() {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager != null) {
            // getPhoneCount gives the number of phone slots; the -1 below means no telephony
            // manager was available.
            return telephonyManager.getPhoneCount();
        }

        return -1;
    }
}
