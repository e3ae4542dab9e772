package app.agent2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SingleSimTelephonyInfo extends AbstractTelephonyInfo {

    private static final int NO_SIGNAL = 0;
    private static final int NO_SUBSCRIPTION = 0;
    private static final int MCC_LENGTH = 3;
    private static final boolean DEFAULT_FLAG = false;

    /**
     * Shared instance of the empty Companion holder; the constructor that takes a marker only
     * delegates to the private one.
     */
    public static final Companion COMPANION = new Companion(null);

    private final SignalStrengthInfo2 signalStrengthInfo;

    @Inject
    public SingleSimTelephonyInfo(Context context, TelephonyInfoStorage telephonyInfoStorage, SignalStrengthInfo2 signalStrengthInfo) {
        super(context, telephonyInfoStorage);

        this.signalStrengthInfo = signalStrengthInfo;
    }

    public static void noOp() {
    }

    @Override
    public String getIccId2() {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager != null) {
            // The SIM serial number serves as the ICCID; the result is null when no telephony
            // manager is available.
            return telephonyManager.getSimSerialNumber();
        }

        return null;
    }

    @Override
    public List<SimSubscriptionInfo> getSubscriptions() {
        String iccId2 = getIccId2();
        String fallbackNumber = null;
        // Without an ICCID no subscription is reported, and the method returns null, not an empty
        // list.
        if (iccId2 != null) {
            // The same inherited getMnc value is fetched twice and fills two separate constructor
            // arguments.
            String firstSimId = getMnc();
            String secondSimId = getMnc();

            // The SIM operator is the MCC followed by the MNC
            TelephonyManager mccManager = getTelephonyManager();
            String mccOperator;
            String mcc;
            // Example: SIM operator "310260" gives MCC "310"; an operator string shorter than
            // three characters gives null.
            if (mccManager != null && (mccOperator = mccManager.getSimOperator()) != null
                    && mccOperator.length() >= MCC_LENGTH) {
                mcc = mccOperator.substring(0, MCC_LENGTH);
            } else {
                mcc = null;
            }

            TelephonyManager mncManager = getTelephonyManager();
            String mncOperator;
            String mnc;
            if (mncManager != null && (mncOperator = mncManager.getSimOperator()) != null
                    && mncOperator.length() >= MCC_LENGTH) {
                // Takes everything after the first three characters, so "310260" gives MNC "260"
                // and "310" gives an empty string.
                mnc = mncOperator.substring(MCC_LENGTH);
            } else {
                mnc = null;
            }

            TelephonyManager operatorManager = getTelephonyManager();
            String operatorName = operatorManager != null ? operatorManager.getNetworkOperatorName() : null;

            TelephonyManager numberManager = getTelephonyManager();
            // fallbackNumber is always null here, so the number is null without a manager.
            String phoneNumber = numberManager != null ? numberManager.getLine1Number() : fallbackNumber;

            // Read from the injected signal info on each call.
            int signalBars = signalStrengthInfo.getSignalBars();
            // NO_SUBSCRIPTION (0) and DEFAULT_FLAG (false) are fixed arguments for the single SIM.
            return CollectionsKt.listOf(new SimSubscriptionInfo(firstSimId, NO_SUBSCRIPTION, iccId2, secondSimId,
                    mcc, mnc, operatorName, phoneNumber, signalBars, DEFAULT_FLAG));
        }

        return null;
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

}
