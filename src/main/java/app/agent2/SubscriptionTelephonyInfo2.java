/*
 * Telephony info that reads the mobile country and network codes from SubscriptionInfo's string
 * getters. These keep leading zeros that an integer form would lose, for example MNC "01". Those
 * getters exist from Android Q, which matches the decorator module's minimum version. Everything
 * else comes from EmbeddedSimTelephonyInfo.
 */
package app.agent2;

import android.content.Context;
import android.telephony.SubscriptionInfo;

import com.google.inject.Inject;

import requirements.RequirementsChecker;

public class SubscriptionTelephonyInfo2 extends EmbeddedSimTelephonyInfo {

    @Inject
    public SubscriptionTelephonyInfo2(Context context,
                                      TelephonyInfoStorage telephonyInfoStorage,
                                      RequirementsChecker requirementsChecker,
                                      SignalStrengthInfo2 signalStrengthInfo) {
        super(context, telephonyInfoStorage, requirementsChecker, signalStrengthInfo);
    }

    @Override
    protected String getMnc(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.getMncString();
    }

    @Override
    protected String getMcc(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.getMccString();
    }
}
