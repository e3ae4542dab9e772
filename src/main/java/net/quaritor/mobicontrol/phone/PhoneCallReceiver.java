/*
 * Reacts to two broadcasts. For a new outgoing call it asks the call policy and the emergency call
 * restriction whether the number is blocked. If it is, the call is cancelled by clearing the
 * result data when the broadcast is ordered, or through CallPolicyManager otherwise. For a
 * phone-state change to ringing, it hands the intent to IncomingCallProcessor. Collaborators are
 * field-injected on each onProcess, and without an injector the intent is only logged.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import lockdown.EmergencyCallRestriction;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.ProtectedBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Broadcast receiver monitoring telephony call state changes.
 */
public class PhoneCallReceiver extends ProtectedBroadcastReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(PhoneCallReceiver.class);

    @Inject
    private IncomingCallProcessor incomingCallProcessor;

    @Inject
    private CallPolicyManager callPolicyManager;

    @Inject
    private CallPolicyProcessor callPolicyProcessor;

    @Inject
    private EmergencyCallRestriction lockdownEmergencyOutgoingCallManager;

    /**
     * Blocks the current call.
     */
    private void blockCall() {
        callPolicyManager.blockCall();
    }

    /**
     * Checking if the phone number is allowed.
     *
     * @param phoneNumber the provided phone number.
     * @return true if the phone number is denied, false otherwise.
     */
    private boolean isOutgoingNumberBlocked(final String phoneNumber) {
        // Either check is enough to block; the emergency restriction is not asked once the call
        // policy already blocks the number.
        return (callPolicyProcessor.isOutgoingNumberBlocked(phoneNumber) ||
                lockdownEmergencyOutgoingCallManager.isCallBlocked(phoneNumber));
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {

        if (InjectorAccess.hasInjector()) {
            // Must run before any field is used, because the injected fields stay null until this
            // call.
            InjectorAccess.getInjector().injectMembers(this);

            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                final String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

                LOGGER.debug("outgoing call [{}]", outgoingNumber);
                if (isOutgoingNumberBlocked(outgoingNumber)) {
                    LOGGER.debug("outgoing call deny [{}]", outgoingNumber);

                    if (isOrderedBroadcast()) {
                        // Null result data on an ordered outgoing call broadcast cancels the call
                        // before it is placed; only a non-ordered delivery falls back to
                        // CallPolicyManager.
                        setResultData(null);
                    } else {
                        blockCall();
                    }
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Only the ringing state is handled; other state changes pass with no action.
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    LOGGER.debug("Delegating incoming call processing to IncomingCallProcessor");
                    incomingCallProcessor.handleIncomingCall(intent);
                }
            }
        } else {
            LOGGER.error("Application is not ready to process this intent: {}", intent);
        }
    }
}
