/*
 * Starts eSIM downloads and deletions through the platform EuiccManager and returns an immediate
 * ESimOperationResult. The constructor registers the download and delete receivers for this app's
 * own actions. Each request then hands the platform a mutable PendingIntent carrying one of those
 * actions, so the final outcome arrives later at a receiver while the method returns
 * WaitingForCallbackResult. When eUICC is not enabled, or the platform throws
 * UnsupportedOperationException, the method returns a Failure right away instead. The EuiccManager
 * is looked up lazily on first use and then reused.
 */
package net.quaritor.mobicontrol.esim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;

import app.broadcast.ReceiverRegistrar;
import app.esim.ESimCommand;
import app.esim.ESimProfileFactory;
import app.util3.BooleanKt;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for eSIM profiles.
 */
public class EuiccSubscriptionOperations implements ESimProfileFactory {
    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(EuiccSubscriptionOperations.class);
    /**
     * Kotlin lazy runs getSystemService on first access and reuses the result, even a null one,
     * after that.
     */
    private final Lazy<EuiccManager> euiccManagerHolder;
    private final Context context;

    @Inject
    public EuiccSubscriptionOperations(ReceiverRegistrar broadcastReceiverRegistrar,
                                       ESimDownloadSubscriptionReceiver downloadSubscriptionReceiver,
                                       ESimDeleteSubscriptionReceiver deleteSubscriptionReceiver,
                                       Context context) {
        this.context = context;
        this.euiccManagerHolder = LazyKt.lazy(() -> lookupEuiccManager(this));

        // Receivers are registered before any request can be made, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps away from them; these action strings must match the intents
        // built below.
        broadcastReceiverRegistrar.registerReceiver(context,
                downloadSubscriptionReceiver,
                new IntentFilter("net.quaritor.mobicontrol.esim.ACTION_DOWNLOAD_SUBSCRIPTION"),
                Context.RECEIVER_NOT_EXPORTED);
        broadcastReceiverRegistrar.registerReceiver(context,
                deleteSubscriptionReceiver,
                new IntentFilter("net.quaritor.mobicontrol.esim.ACTION_DELETE_SUBSCRIPTION"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    protected boolean shouldSwitchAfterDownload() {
        // False here, which keeps userPendingActionRequired false in createProfile; an overriding
        // subclass that returns true makes downloads skip the platform switch and flag a user
        // pending action instead.
        return false;
    }

    private EuiccManager getEuiccManager() {
        return euiccManagerHolder.getValue();
    }

    @Override
    public ESimOperationResult createProfile(String activationCode, boolean switchAfterDownload) {
        if (isEuiccEnabled()) {
            DownloadableSubscription subscription = DownloadableSubscription.forActivationCode(activationCode);
            // Both the caller's request and the hook must be true; for example,
            // switchAfterDownload true with the hook false leaves the switch request with the
            // platform.
            boolean userPendingActionRequired = switchAfterDownload && shouldSwitchAfterDownload();
            Intent intent = new Intent("net.quaritor.mobicontrol.esim.ACTION_DOWNLOAD_SUBSCRIPTION");
            // setPackage makes the broadcast explicit to this app, so only its own registered
            // receivers get the result.
            intent.setPackage(context.getPackageName());
            intent.putExtra("activation_code_extra", activationCode);
            // The caller's original switch request travels in the extras, even when the flag
            // passed to the platform is cleared below.
            intent.putExtra("switch_after_download_extra", switchAfterDownload);
            if (userPendingActionRequired) {
                intent.putExtra("user_pending_action_required_extra", true);
            }
            // FLAG_MUTABLE lets the platform add its result extras when it fires the intent; with
            // request code 0 and FLAG_UPDATE_CURRENT, each new request replaces the extras of an
            // existing PendingIntent for the same action.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                if (userPendingActionRequired) {
                    logger.debug("Ignoring switchAfterDownload flag is true: User action is required to enable eSIM");
                    // The profile is only downloaded, not switched to, and the receiver learns
                    // from the user_pending_action_required extra that enabling is left to the
                    // user.
                    switchAfterDownload = false;
                }

                EuiccManager euiccManager = getEuiccManager();
                if (euiccManager != null) {
                    euiccManager.downloadSubscription(subscription, switchAfterDownload, pendingIntent);
                }
                /*Result notification posted by broadcast receiver so will get later*/
                return new ESimOperationResult(ESimCommand.ADD_ESIM,
                        activationCode,
                        SubscriptionResult.WaitingForCallbackResult.INSTANCE,
                        false);
            } catch (UnsupportedOperationException exception) {
                // The exception becomes a Failure result for ADD_ESIM rather than propagating to
                // the caller.
                logger.error("Download eSIM card operation is not supported");
                return new ESimOperationResult(ESimCommand.ADD_ESIM,
                        activationCode,
                        new SubscriptionResult.Failure("Download eSIM operation not supported"),
                        false);
            }
        } else {
            logger.error("EuiccManager is not enabled");
            return new ESimOperationResult(ESimCommand.ADD_ESIM,
                    activationCode,
                    new SubscriptionResult.Failure("eSIM operations not available"),
                    false);
        }
    }

    @Override
    public ESimOperationResult createProfileAtSlot(String activationCode, int targetSlot) {
        // Deletes rather than downloads: targetSlot is passed to EuiccManager.deleteSubscription
        // as the subscription id, and the outcome goes to the delete receiver.
        if (isEuiccEnabled()) {
            Intent intent = new Intent("net.quaritor.mobicontrol.esim.ACTION_DELETE_SUBSCRIPTION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("activation_code_extra", activationCode);

            // Uses the same flags as downloads; the separate delete action keeps this intent apart
            // from a pending download intent.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                EuiccManager euiccManager = getEuiccManager();
                if (euiccManager != null) {
                    euiccManager.deleteSubscription(targetSlot, pi);
                }
                /*Result notification posted by broadcast receiver so will get later*/
                return new ESimOperationResult(ESimCommand.REMOVE_ESIM,
                        activationCode,
                        SubscriptionResult.WaitingForCallbackResult.INSTANCE,
                        false);
            } catch (UnsupportedOperationException exception) {
                // As with downloads, an unsupported platform yields a REMOVE_ESIM Failure instead
                // of an exception.
                logger.error("Delete eSIM card operation is not supported");
                return new ESimOperationResult(ESimCommand.REMOVE_ESIM,
                        activationCode,
                        new SubscriptionResult.Failure("Delete eSIM operation not supported"),
                        false);
            }
        } else {
            logger.error("EuiccManager is not enabled");
            return new ESimOperationResult(ESimCommand.REMOVE_ESIM,
                    activationCode,
                    new SubscriptionResult.Failure("eSIM operations not available"),
                    false);
        }
    }

    private boolean isEuiccEnabled() {
        EuiccManager euiccManager = getEuiccManager();
        // A missing manager passes null to isTrue instead of calling isEnabled.
        return BooleanKt.isTrue(euiccManager == null ? null : euiccManager.isEnabled());
    }

    private static EuiccManager lookupEuiccManager(EuiccSubscriptionOperations euiccSubscriptionOperations) {
        // The instanceof test also rejects a null service, so the lazy value stays null on devices
        // without the EUICC service.
        Object service = euiccSubscriptionOperations.context.getSystemService(Context.EUICC_SERVICE);
        return service instanceof EuiccManager ? (EuiccManager) service : null;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
