/*
 * Filters ringing broadcasts before asking the call policy whether to end the call. A broadcast
 * without EXTRA_INCOMING_NUMBER is dropped the first time, which clears a flag and arms a
 * one-second delayed message that sets it back. A second number-less broadcast inside that second,
 * or any broadcast carrying the number, is processed: the pending message is cancelled, the flag
 * is set again, and the number goes to CallPolicyProcessor, which ends the call if it is blocked.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Generic90IncomingCallProcessor implements IncomingCallProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(Generic90IncomingCallProcessor.class);
    private static final int RESET_IGNORE_BROADCAST_FLAG_MSG = 1;
    private static final long RESET_IGNORE_BROADCAST_FLAG_DELAY = 1000;

    /**
     * Static, so every instance shares one flag.
     */
    private static AtomicBoolean isFirstBroadcastWithUnknownNumber = new AtomicBoolean(true);

    private final CallPolicyProcessor callPolicyProcessor;
    private final Handler handler;

    @Inject
    Generic90IncomingCallProcessor(
            final CallPolicyProcessor callPolicyProcessor,
            final Handler handler
    ) {
        this.callPolicyProcessor = callPolicyProcessor;
        // Builds its own handler on the injected handler's looper with a callback that resets the
        // flag for any message it receives; returning true marks the message handled.
        this.handler = new Handler(handler.getLooper(), message -> resetIsFirstBroadcastWithUnknownNumberFlag());
    }

    private static boolean resetIsFirstBroadcastWithUnknownNumberFlag() {
        LOGGER.debug("Resetting the 'isFirstBroadcastWithUnknownNumber' flag");
        isFirstBroadcastWithUnknownNumber.set(true);
        return true;
    }

    private boolean shouldIgnoreBroadcast(Intent intent) {
        if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
            if (isFirstBroadcastWithUnknownNumber.get()) {
                LOGGER.debug(
                        "Broadcast does not have EXTRA_INCOMING_NUMBER. Setting 'isFirstBroadcastWithUnknownNumber' flag to false and ignoring current broadcast!!!");
                isFirstBroadcastWithUnknownNumber.set(false);

                handler.removeMessages(RESET_IGNORE_BROADCAST_FLAG_MSG);
                LOGGER.debug("Sending a delayed message to reset the 'isFirstBroadcastWithUnknownNumber' flag");
                // Example: a number-less broadcast at 0 ms is dropped; another at 300 ms finds the
                // flag false and is processed with a null number; if no second one comes, the flag
                // resets at 1000 ms.
                handler.sendEmptyMessageDelayed(RESET_IGNORE_BROADCAST_FLAG_MSG,
                        RESET_IGNORE_BROADCAST_FLAG_DELAY);
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleIncomingCall(final Intent intent) {
        if (!shouldIgnoreBroadcast(intent)) {
            LOGGER.debug("Resetting 'isFirstBroadcastWithUnknownNumber' flag to true and continuing processing!!!");
            handler.removeMessages(RESET_IGNORE_BROADCAST_FLAG_MSG);
            resetIsFirstBroadcastWithUnknownNumberFlag();

            final String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            LOGGER.debug("incoming call [{}]", incomingNumber);
            if (callPolicyProcessor.isIncomingNumberBlocked(incomingNumber)) {
                LOGGER.debug("incoming deny [{}]", incomingNumber);
                callPolicyProcessor.cancelCall();
            }
        }
    }
}
