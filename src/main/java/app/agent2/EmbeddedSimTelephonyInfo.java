/*
 * A SubscriptionTelephonyInfo that decides eSIM status per subscription from
 * SubscriptionInfo.isEmbedded; everything else is inherited.
 */
package app.agent2;

import android.content.Context;
import android.telephony.SubscriptionInfo;

import com.google.inject.Inject;

import requirements.RequirementsChecker;

public class EmbeddedSimTelephonyInfo extends SubscriptionTelephonyInfo {


    @Inject
    public EmbeddedSimTelephonyInfo(final Context context, final TelephonyInfoStorage storageFactory, final RequirementsChecker requirementsChecker, SignalStrengthInfo2 signalStrengthInfo) {
        super(context, storageFactory, requirementsChecker, signalStrengthInfo);
    }

    @Override
    protected boolean isEsim(SubscriptionInfo subscriptionInfo) {
        // isEmbedded exists from API 28, which matches TelephonyInfoApi28Module binding this class
        // from P.
        return subscriptionInfo.isEmbedded();
    }
}
