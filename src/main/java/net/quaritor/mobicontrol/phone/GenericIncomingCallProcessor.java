package net.quaritor.mobicontrol.phone;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

/**
 * Before Android 9 the ringing broadcast carries the incoming number: a number that the policy
 * blocks has its call ended.
 */
public class GenericIncomingCallProcessor implements IncomingCallProcessor {
    private final CallPolicyProcessor callPolicyProcessor;

    @Inject
    GenericIncomingCallProcessor(CallPolicyProcessor callPolicyProcessor) {
        this.callPolicyProcessor = callPolicyProcessor;
    }

    @Override
    public void handleIncomingCall(Intent intent) {
        if (callPolicyProcessor.isIncomingNumberBlocked(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))) {
            callPolicyProcessor.cancelCall();
        }
    }
}
