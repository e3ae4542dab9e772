package net.quaritor.mobicontrol.esim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.euicc.EuiccManager;

import javax.inject.Inject;

import app.esim.ESimCommand;
import app.esim.ESimExtras;
import app.esim.ESimResultHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the platform's answer to an eSIM removal (the broadcast that
 * {@link EuiccSubscriptionOperations#createProfileAtSlot} hands to {@code EuiccManager}) and passes
 * it to the result handler that waits for it: OK is a success, anything else a failure.
 */
public class ESimDeleteSubscriptionReceiver extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(ESimDeleteSubscriptionReceiver.class);
    private final ESimResultHandler resultHandler;

    @Inject
    public ESimDeleteSubscriptionReceiver(ESimResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String activationCode = intent.getStringExtra(ESimExtras.ACTIVATION_CODE_EXTRA);
        int resultCode = getResultCode();
        LOG.debug("Delete eSIM result: {} for activation code: {}", resultCode, activationCode);
        SubscriptionResult result = resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK
                ? SubscriptionResult.Success.INSTANCE
                : new SubscriptionResult.Failure("Delete eSIM failed with result code: " + resultCode);
        resultHandler.onProfileResult(new ESimOperationResult(ESimCommand.REMOVE_ESIM, activationCode, result, false));
    }
}
