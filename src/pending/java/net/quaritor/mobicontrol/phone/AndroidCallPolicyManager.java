/*
 * Answers call-state and telephony-support queries through TelephonyManager and ends calls through
 * the ITelephony binder looked up from ServiceManager under the telephony service name. Both
 * handles are fetched once in the constructor and kept for the life of the object.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidCallPolicyManager implements CallPolicyManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidCallPolicyManager.class);

    private final Context context;
    private final ITelephony telephonyService;
    private final TelephonyManager telephonyManager;

    @Inject
    AndroidCallPolicyManager(final Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyService = ITelephony.Stub.asInterface(
                ServiceManager.getService(Context.TELEPHONY_SERVICE));
    }

    @Override
    public boolean blockCall() {
        try {
            // Only a true answer from endCall counts; a false answer or a RemoteException, which
            // is logged, both give false.
            if (telephonyService.endCall()) {
                return true;
            }
        } catch (final RemoteException e) {
            LOGGER.error("", e);
        }
        return false;
    }

    @Override
    public boolean isIncomingCall() {
        // Only the ringing state counts, so an answered or outgoing call reports false.
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    @Override
    public boolean isTelephonySupported() {
        // A null manager gives false at once, before the package manager is asked about the
        // telephony feature.
        return telephonyManager != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
