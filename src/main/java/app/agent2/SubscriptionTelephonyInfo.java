/*
 * Telephony info built on MultiSimTelephonyInfo that reads values through TelephonyManager
 * instances created for a specific subscription id. Every method checks the base class's managers
 * for null and falls back to null or 0 when one is missing. Values tied to a SIM come from the
 * active subscription list, using the entry in slot 0.
 */
package app.agent2;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import requirements.RequirementsChecker;

public class SubscriptionTelephonyInfo extends MultiSimTelephonyInfo {
    private final static Logger LOG = LoggerFactory.getLogger(SubscriptionTelephonyInfo.class);
    /**
     * Same value as TelephonyManager.NETWORK_TYPE_UNKNOWN; returned by both network type methods
     * when no TelephonyManager is available.
     */
    private static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final Companion COMPANION = new Companion();

    @Inject
    public SubscriptionTelephonyInfo(Context context, TelephonyInfoStorage telephonyInfoStorage,
                                     RequirementsChecker requirementsChecker,
                                     SignalStrengthInfo2 signalStrengthInfo) {
        super(context, telephonyInfoStorage, requirementsChecker, signalStrengthInfo);
    }

    @Override
    protected String getSubscriberId(SubscriptionInfo subscriptionInfo) {
        // Null comes from a missing manager at either step or from a SecurityException, which is
        // logged at debug and swallowed so callers see no exception.
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            if (telephonyManager != null) {
                // The per-subscription manager makes getSubscriberId read this SIM's value rather
                // than the default subscription's.
                telephonyManager = telephonyManager.createForSubscriptionId(subscriptionInfo.getSubscriptionId());
                if (telephonyManager != null) {

                    return telephonyManager.getSubscriberId();
                }
            }
        } catch (SecurityException securityException) {
            LOG.debug("failed to get subscriber id", securityException);
        }
        return null;
    }

    @Override
    public int getDataState() {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager != null) {
            return telephonyManager.getDataNetworkType();
        } else {
            return NETWORK_TYPE_UNKNOWN;
        }
    }

    @Override
    public int getSubscriptionId() {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager != null) {
            // The value here is the voice network type reported by TelephonyManager, with the same
            // 0 fallback as getDataState.
            return telephonyManager.getVoiceNetworkType();
        } else {
            return NETWORK_TYPE_UNKNOWN;
        }
    }

    @Override
    public String getPhoneNumber() {
        // Result is the SIM operator name for the slot 0 subscription, or null when there is no
        // subscription manager, the active list is null or empty, no entry is in slot 0, or no
        // per-subscription manager can be made.
        SubscriptionManager subscriptionManager = getSubscriptionManager();
        List<SubscriptionInfo> activeSubscriptionInfoList =
                subscriptionManager != null
                        ? subscriptionManager.getActiveSubscriptionInfoList()
                        : null;
        if (activeSubscriptionInfoList != null && !activeSubscriptionInfoList.isEmpty()) {

            // Operator name of the subscription in the first SIM slot
            for (SubscriptionInfo subscriptionInfo : activeSubscriptionInfoList) {
                // Only the first slot 0 entry is used: for slots [1, 0] the second entry is
                // picked, and if its manager is null the method returns null without checking
                // later entries.
                if (subscriptionInfo.getSimSlotIndex() == 0) {
                    TelephonyManager telephonyManager = getTelephonyManager();
                    telephonyManager = telephonyManager != null
                            ? telephonyManager.createForSubscriptionId(subscriptionInfo.getSubscriptionId())
                            : null;
                    if (telephonyManager != null) {
                        return telephonyManager.getSimOperatorName();
                    }
                    return null;
                }
            }
        } else {
            LOG.debug("activeSubscriptionInfoList is null or empty.");
        }
        return null;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
