/*
 * Thin bridge from call policy decisions to the telephony layer. It ends the current call through
 * PhoneCallManager, reads the telephony call state, and checks whether the device offers telephony
 * at all.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

/**
 * This class is interface between policy and call execution.
 */
public class CallPolicyManager {

    private final Context context;
    private final TelephonyManager telephonyManager;
    private final PhoneCallManager phoneCallManager;

    @Inject
    CallPolicyManager(Context context, PhoneCallManager phoneCallManager) {
        this.context = context;
        this.phoneCallManager = phoneCallManager;
        // isTelephonySupported treats a null service returned here as no telephony.
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void blockCall() {
        phoneCallManager.endCall();
    }

    public boolean isIncomingCall() {
        // True only while the phone is ringing, so an answered call or an idle line does not count
        // as incoming.
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    /**
     * Checks if device supports call capability.
     *
     * @return true If telephony is supported
     */
    public boolean isTelephonySupported() {
        return telephonyManager != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
