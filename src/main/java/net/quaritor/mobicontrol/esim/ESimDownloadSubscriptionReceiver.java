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
 * Receives the platform's answer to an eSIM download (the broadcast that
 * {@link EuiccSubscriptionOperations#createProfile} hands to {@code EuiccManager}) and passes it to
 * the result handler that waits for it: OK is a success (with the user's enable step when the
 * download asked for it), a resolvable error waits for the user to resolve it, anything else fails.
 */
public class ESimDownloadSubscriptionReceiver extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(ESimDownloadSubscriptionReceiver.class);
    private final ESimResultHandler resultHandler;

    @Inject
    public ESimDownloadSubscriptionReceiver(ESimResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String activationCode = intent.getStringExtra(ESimExtras.ACTIVATION_CODE_EXTRA);
        boolean switchAfterDownload = intent.getBooleanExtra(ESimExtras.SWITCH_AFTER_DOWNLOAD_EXTRA, false);
        boolean userActionRequired = intent.getBooleanExtra(ESimExtras.USER_PENDING_ACTION_REQUIRED_EXTRA, false);
        int resultCode = getResultCode();
        LOG.debug("Download eSIM result: {} for activation code: {}", resultCode, activationCode);
        SubscriptionResult result;
        if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
            result = SubscriptionResult.Success.INSTANCE;
        } else if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR) {
            result = new SubscriptionResult.WaitingUserToResolveError(switchAfterDownload);
        } else {
            result = new SubscriptionResult.Failure("Download eSIM failed with result code: " + resultCode);
        }
        resultHandler.onProfileResult(new ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, result, userActionRequired));
    }
}
