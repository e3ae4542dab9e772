/*
 * Modem-count telephony info that changes only how a subscription's phone number is read.
 */
package app.agent2;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.google.inject.Inject;

import requirements.RequirementsChecker;

/**
 * A {@link TelephonyInfo} which reads a subscription's phone number
 * through {@link SubscriptionManager#getPhoneNumber(int)}.
 */
public final class SubscriptionPhoneNumberTelephonyInfo extends ModemCountTelephonyInfo {

    @Inject
    public SubscriptionPhoneNumberTelephonyInfo(final Context context, final TelephonyInfoStorage storageFactory, final RequirementsChecker requirementsChecker, SignalStrengthInfo2 signalStrengthInfo) {
        super(context, storageFactory, requirementsChecker, signalStrengthInfo);
    }

    @Override
    protected String getSubscriptionNumber(final SubscriptionInfo subscriptionInfo) {
        final SubscriptionManager subscriptionManager = getSubscriptionManager();
        // Looks the number up on SubscriptionManager by subscription id instead of reading
        // SubscriptionInfo.getNumber. SubscriptionManager.getPhoneNumber(int) is an API 33 method.
        // Without a SubscriptionManager the result is null.
        return subscriptionManager != null ? subscriptionManager.getPhoneNumber(subscriptionInfo.getSubscriptionId()) : null;
    }
}
