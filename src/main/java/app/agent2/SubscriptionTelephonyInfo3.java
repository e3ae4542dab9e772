/*
 * Builds SimSubscriptionInfo records from SubscriptionManager's active subscriptions, but only
 * while the RequirementsChecker is satisfied; otherwise getSubscriptions returns null. Id, slot,
 * ICC ID and carrier come from the platform SubscriptionInfo. Subscriber id, MCC, MNC and the eSIM
 * flag come from protected hooks that subclasses can replace, and the signal level comes from
 * SignalStrengthInfo2. getIccId2 looks only at the first active subscription.
 */
package app.agent2;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import requirements.RequirementsChecker;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public class SubscriptionTelephonyInfo3 extends AbstractTelephonyInfo {
    private final RequirementsChecker requirementsChecker;
    private final SignalStrengthInfo2 signalStrengthInfo;

    @Inject
    public SubscriptionTelephonyInfo3(
            final Context context,
            final TelephonyInfoStorage telephonyInfoStorage,
            final RequirementsChecker requirementsChecker,
            final SignalStrengthInfo2 signalStrengthInfo
    ) {
        // Java requires the parent constructor to run first, so the null checks below run only
        // after AbstractTelephonyInfo has received the arguments. Each check throws on null.
        super(context, telephonyInfoStorage);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(telephonyInfoStorage, "telephonyInfoStorage");
        Intrinsics.checkNotNullParameter(requirementsChecker, "requirementsChecker");
        Intrinsics.checkNotNullParameter(signalStrengthInfo, "signalStrengthInfo");

        this.requirementsChecker = requirementsChecker;
        this.signalStrengthInfo = signalStrengthInfo;
    }

    private int getSignalStrengthOf(final SubscriptionInfo subscriptionInfo) {
        // Passes the subscription id, not the SIM slot index, to getLevelForSlot; a subscription
        // with id 3 in slot 0 is looked up with 3.
        return signalStrengthInfo.getLevelForSlot(subscriptionInfo.getSubscriptionId());
    }

    /**
     * Returns null when there is no SubscriptionManager or the platform list is null. Returns an
     * empty list when there are no active subscriptions.
     */
    private List<SimSubscriptionInfo> buildSubscriptionList() {
        final SubscriptionManager subscriptionManager = getSubscriptionManager();

        if (subscriptionManager != null) {
            final List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptionInfoList != null) {
                List<SubscriptionInfo> list = subscriptionInfoList;
                int capacity = CollectionsKt.collectionSizeOrDefault(list, 10);
                ArrayList<SimSubscriptionInfo> subscriptions = new ArrayList<>(capacity);

                for (SubscriptionInfo subscriptionInfo : list) {
                    String id = String.valueOf(subscriptionInfo.getSubscriptionId());
                    int slotIndex = subscriptionInfo.getSimSlotIndex();
                    String iccId = subscriptionInfo.getIccId();
                    // A null ICC ID throws here and aborts the whole list instead of skipping that
                    // subscription.
                    Intrinsics.checkNotNullExpressionValue(iccId, "getIccId(...)");
                    String subscriberId = getSubscriberId(subscriptionInfo);
                    String mcc = getMcc(subscriptionInfo);
                    String mnc = getMnc(subscriptionInfo);
                    CharSequence carrierName = subscriptionInfo.getCarrierName();
                    // A missing carrier name stays null in the record.
                    String carrier = carrierName != null ? carrierName.toString() : null;
                    String phoneNumber = getSubscriptionNumber(subscriptionInfo);
                    int signalStrength = getSignalStrengthOf(subscriptionInfo);
                    boolean isEsim = isEsim(subscriptionInfo);
                    subscriptions.add(new SimSubscriptionInfo(id, slotIndex, iccId, subscriberId, mcc, mnc, carrier, phoneNumber, signalStrength, isEsim));
                }
                return subscriptions;
            }
        }
        return null;
    }

    protected String getMcc(SubscriptionInfo subscriptionInfo) {
        Intrinsics.checkNotNullParameter(subscriptionInfo, "subscriptionInfo");
        // The platform gives the code as an int, so an MCC of 310 becomes "310".
        return String.valueOf(subscriptionInfo.getMcc());
    }

    protected String getMnc(SubscriptionInfo subscriptionInfo) {
        Intrinsics.checkNotNullParameter(subscriptionInfo, "subscriptionInfo");
        return String.valueOf(subscriptionInfo.getMnc());
    }

    protected String getSubscriberId(SubscriptionInfo subscriptionInfo) {
        Intrinsics.checkNotNullParameter(subscriptionInfo, "subscriptionInfo");
        // Ignores the subscription and returns the parent's single subscriber id, so every record
        // gets the same value unless a subclass overrides this hook.
        return getSubscriberId();
    }

    protected boolean isEsim(SubscriptionInfo subscriptionInfo) {
        Intrinsics.checkNotNullParameter(subscriptionInfo, "subscriptionInfo");
        // Returns false for every subscription; a subclass has to override this to mark eSIMs.
        return false;
    }

    @Override
    public String getIccId2() {
        List<SubscriptionInfo> activeSubscriptionInfoList;
        SubscriptionInfo subscriptionInfo;
        SubscriptionManager subscriptionManager = getSubscriptionManager();
        // Null when there is no SubscriptionManager, no list or an empty list; otherwise the first
        // entry's ICC ID, whatever its slot.
        if (subscriptionManager == null || (activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList()) == null || (subscriptionInfo = CollectionsKt.firstOrNull(activeSubscriptionInfoList)) == null) {
            return null;
        }
        return subscriptionInfo.getIccId();
    }

    @Override
    public List<SimSubscriptionInfo> getSubscriptions() {
        // Checked on each call, so the result can switch between a list and null from one call to
        // the next.
        boolean available = requirementsChecker.isSatisfied();
        if (available) {
            return buildSubscriptionList();
        }
        if (available) {
            throw new NoWhenBranchMatchedException();
        }
        return null;
    }
}
