package net.quaritor.mobicontrol.esim;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import app.broadcast.ReceiverRegistrar;
import app.catalog.provider.TimedMutex;
import app.esim.ESimActivationPrompter;
import app.esim.ESimCommand;
import app.esim.ESimOperationObserver;
import app.esim.ESimProfileListener;
import app.esim.EmbeddedSubscription;
import app.esim.EmbeddedSubscriptionsManager;
import app.esim.EsimResolutionActions;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves an eSIM download's resolvable error with the user, from the ESIM_RESOLVE_ERROR pending
 * action's screen ({@code EsimResolutionFragment}): the download is asked again from that screen's
 * activity, the platform's resolvable error answer opens its resolution screen
 * ({@code EuiccManager.startResolutionActivity}), and that screen's answer is the download's
 * result, published to the eSIM operations like a callback result. One resolution at a time: the
 * mutex is held until the result, at most the eSIM timeout. (Written from its callers:
 * {@code ESimErrorResolutionHandler} and the eSIM modules.)
 */
public class Afw150ESimResolvableErrorHandler implements ESimActivationPrompter {
    private static final Logger LOG = LoggerFactory.getLogger(Afw150ESimResolvableErrorHandler.class);

    private final Context context;
    private final PendingActionManager pendingActionManager;
    private final ESimProfileListener callbackResultHandler;
    private final EmbeddedSubscriptionsManager subscriptionsManager;
    private final ESimOperationObserver stateChangeListener;
    private final TimedMutex ongoingOperationMutex;
    private final long timeoutMillis;

    private volatile String activationCode;
    private volatile boolean switchAfterDownload;
    private volatile Set<EmbeddedSubscription> previousSubscriptions = Collections.emptySet();
    private volatile WeakReference<Activity> activity = new WeakReference<>(null);

    @Inject
    public Afw150ESimResolvableErrorHandler(Context context,
                                            PendingActionManager pendingActionManager,
                                            ESimProfileListener callbackResultHandler,
                                            EmbeddedSubscriptionsManager subscriptionsManager,
                                            ESimOperationObserver stateChangeListener,
                                            TimedMutex ongoingOperationMutex,
                                            @Named("default-esim-timeout") long timeoutMillis,
                                            ReceiverRegistrar receiverRegistrar) {
        this.context = context;
        this.pendingActionManager = pendingActionManager;
        this.callbackResultHandler = callbackResultHandler;
        this.subscriptionsManager = subscriptionsManager;
        this.stateChangeListener = stateChangeListener;
        this.ongoingOperationMutex = ongoingOperationMutex;
        this.timeoutMillis = timeoutMillis;
        receiverRegistrar.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                onDownloadAnswer(getResultCode(), intent);
            }
        }, new IntentFilter(EsimResolutionActions.ACTION_START_RESOLUTION), Context.RECEIVER_NOT_EXPORTED);
        receiverRegistrar.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                complete(toResult(getResultCode()));
            }
        }, new IntentFilter(EsimResolutionActions.ACTION_DOWNLOAD_WITH_RESOLUTION), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Whether the platform switches to the downloaded subscription when the user asked for it.
     */
    protected boolean shouldSwitchAfterDownload() {
        return true;
    }

    protected boolean isSwitchAfterDownload() {
        return switchAfterDownload;
    }

    protected String getActivationCode() {
        return activationCode;
    }

    protected void publishResult(ESimOperationResult operationResult) {
        stateChangeListener.onProfileReady(operationResult);
    }

    @Override
    public boolean showConfirmation(FragmentActivity activityOrNull, String activationCode, boolean switchAfterDownload) {
        EuiccManager euiccManager = getEuiccManager();
        if (activityOrNull == null || euiccManager == null || !euiccManager.isEnabled()) {
            LOG.error("Can't resolve the eSIM download for activation code: {} (no screen or eUICC)", activationCode);
            return false;
        }
        if (!ongoingOperationMutex.tryAcquire(timeoutMillis)) {
            LOG.warn("Another eSIM download is being resolved");
            return false;
        }
        this.activationCode = activationCode;
        this.switchAfterDownload = switchAfterDownload;
        this.activity = new WeakReference<>(activityOrNull);
        this.previousSubscriptions = subscriptionsManager.getEmbeddedSubscriptions();
        try {
            euiccManager.downloadSubscription(DownloadableSubscription.forActivationCode(activationCode),
                    switchAfterDownload && shouldSwitchAfterDownload(),
                    callbackIntent(EsimResolutionActions.ACTION_START_RESOLUTION));
            return true;
        } catch (UnsupportedOperationException e) {
            LOG.error("Download eSIM card operation is not supported", e);
            ongoingOperationMutex.unlock();
            return false;
        }
    }

    private void onDownloadAnswer(int resultCode, Intent answer) {
        Activity screen = activity.get();
        EuiccManager euiccManager = getEuiccManager();
        if (resultCode != EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR || screen == null || euiccManager == null) {
            complete(toResult(resultCode));
            return;
        }
        try {
            euiccManager.startResolutionActivity(screen, 0, answer,
                    callbackIntent(EsimResolutionActions.ACTION_DOWNLOAD_WITH_RESOLUTION));
        } catch (Exception e) {
            LOG.error("Failed to start the eSIM resolution screen", e);
            complete(new SubscriptionResult.Failure("Failed to resolve eSIM download"));
        }
    }

    private void complete(SubscriptionResult result) {
        ESimOperationResult operationResult = new ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, result, false);
        LOG.debug("eSIM download with resolution completed: {}", operationResult);
        callbackResultHandler.onProfilesChanged(operationResult, previousSubscriptions);
        if (activationCode != null) {
            pendingActionManager.deletePendingActionById(activationCode);
        }
        publishResult(operationResult);
        ongoingOperationMutex.unlock();
    }

    private static SubscriptionResult toResult(int resultCode) {
        return resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK
                ? SubscriptionResult.Success.INSTANCE
                : new SubscriptionResult.Failure("Download eSIM failed with result code: " + resultCode);
    }

    private PendingIntent callbackIntent(String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private EuiccManager getEuiccManager() {
        Object service = context.getSystemService(Context.EUICC_SERVICE);
        return service instanceof EuiccManager ? (EuiccManager) service : null;
    }
}
