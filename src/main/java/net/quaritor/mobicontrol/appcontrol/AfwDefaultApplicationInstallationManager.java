/*
 * Installs APK files through the platform PackageInstaller, building on the base manager's session
 * registry and listener handling. The constructor registers a receiver for the install-complete
 * broadcast that each session's commit targets. onSessionStatusReceived then does one of three
 * things: it opens the confirmation activity, recommits a verification-aborted session, or
 * finishes the session. installApplicationAsync lifts the unknown-sources restriction before
 * delegating to the base class, and onFinished restores it. A Play Store replacement recommits
 * every registered session, and an installation-UI-closed bus message finishes a session as
 * failed.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.broadcast.ReceiverRegistrar;
import executors.ExecutorQualifier;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.PackageInspector;
import app.util2.StringUtils;
import app.util2.TimeOutFactory;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.inject.Inject;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class AfwDefaultApplicationInstallationManager extends BaseApplicationInstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwDefaultApplicationInstallationManager.class);
    /**
     * Compared against session.getAttemptNumber(): a verification abort is retried only while the
     * attempt number is below 3, so an abort on attempt 3 finishes the session as failed.
     */
    private static final int MAX_ATTEMPTS = 3;
    private static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";
    /**
     * Retrying needs this exact status message together with STATUS_FAILURE_ABORTED; any other
     * message with the same code ends the session.
     */
    private static final String VERIFICATION_FAILURE_MESSAGE = "INSTALL_FAILED_VERIFICATION_FAILURE";

    private final Context context;
    private final PackageInstaller packageInstaller;
    private final TimeOutFactory timeOutFactory;
    private final UnknownSourcesRestrictionProcessor unknownSourcesRestrictionProcessor;
    /**
     * Created lazily by registerReceiver and reused on later registrations; unregisterReceiver
     * dereferences it, so registerReceiver must have run first.
     */
    private InstallationSessionCallback installationSessionCallback;

    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public AfwDefaultApplicationInstallationManager(
            final Context context,
            @ExecutorQualifier final ExecutorService executorService,
            MessageBus messageBus,
            PackageManagerHelper packageManagerHelper,
            PackageInspector storageHelper,
            TimeOutFactory timeOutFactory,
            UnknownSourcesRestrictionProcessor unknownSourcesRestrictionProcessor,
            final ReceiverRegistrar rcvrRegistrar) {
        super(packageManagerHelper, executorService, messageBus, storageHelper);
        this.packageInstaller = context.getPackageManager().getPackageInstaller();
        this.context = context;
        this.packageManagerHelper = packageManagerHelper;
        this.timeOutFactory = timeOutFactory;
        this.unknownSourcesRestrictionProcessor = unknownSourcesRestrictionProcessor;
        // Registered once per manager instance; the filter matches the broadcast that
        // AfwInstallationSession.createIntentSender points each committed session at.
        rcvrRegistrar.registerReceiver(
                context,
                new BroadcastReceiverWrapper() {
                    @Override
                    public void onProcess(Context context, Intent intent) {
                        onSessionStatusReceived(context, intent);
                    }
                },
                new IntentFilter(AfwInstallationSession.ACTION_INSTALL_COMPLETE),
                4
        );
    }

    /**
     * abandon() resets the session id to 0, and doCommit refuses to start while an id is set, so
     * abandoning before commit is what lets the second commit proceed.
     */
    private void retryInstallation(final InstallationSession session) {
        session.abandon();

        LOGGER.info("Starting install attempt {}/{} for session {} ({})",
                session.getAttemptNumber(),
                MAX_ATTEMPTS,
                session.getInstallationSessionId(),
                session.getPackageName());

        session.commit();
    }

    /**
     * Copies the installer's nested confirmation intent and the session id (0 if absent) into an
     * intent for the proxy activity. NEW_TASK is needed because the start can come from a receiver
     * context, and CLEAR_TASK replaces any earlier proxy task.
     */
    Intent createInstallIntentFromPendingUserIntent(Context ctx, Intent sessionIntent) {
        Intent installIntent = new Intent(ctx, AfwManagedProfileAppInstallationActivityProxy.class);
        installIntent.putExtra(Intent.EXTRA_INTENT, (Intent) sessionIntent.getParcelableExtra(Intent.EXTRA_INTENT));
        installIntent.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionIntent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, 0));
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        installIntent.setPackage(ctx.getPackageName());
        return installIntent;
    }

    /**
     * storageType is not used: every install runs as an AfwInstallationSession on the base
     * executor.
     */
    @Override
    protected InstallationSession createInstallationSession(String filePath, StorageType storageType) {
        return new AfwInstallationSession(context, getExecutor(), filePath, packageManagerHelper);
    }

    protected SynchronousApplicationInstallationListener createSynchronousListener(String packageName, PendingActionListener pendingActionListener){
        return new SynchronousApplicationInstallationListener(timeOutFactory, packageName, getPackageNotificationSender(), pendingActionListener);
    }

    /**
     * Updates go through the same install path on internal memory.
     */
    @Override
    protected InstallationSession createUpdateSession(final String filePath) {
        return createInstallationSession(filePath, StorageType.INTERNAL_MEMORY);
    }

    /**
     * Returns null until registerReceiver has created the callback.
     */
    PackageInstaller.SessionCallback getAsyncSessionCallback() {
        return installationSessionCallback;
    }

    /**
     * A null or empty path fails before the unknown-sources restriction is touched. Otherwise the
     * archive's package name keys a synchronous listener, the async path is started with it, and
     * the listener's answer becomes the return value.
     */
    @Override
    public boolean installApplication(String filePath, StorageType storageType, final PendingActionListener pendingActionListener) {
        if (StringUtils.isNullOrEmpty(filePath)) {
            LOGGER.error("Package filename is empty or null.");
            return false;
        }
        final String packageName = packageManagerHelper.getPackageArchivePackageName(filePath);
        SynchronousApplicationInstallationListener installationListener = createSynchronousListener(packageName, pendingActionListener);
        installApplicationAsync(filePath, storageType, installationListener);
        return installationListener.isPackageInstalled();
    }

    /**
     * Lifts the restriction before the base class creates and commits the session; the matching
     * restore is in onFinished, so the restriction stays lifted while the install is in flight.
     */
    @Override
    public void installApplicationAsync(String filePath, StorageType storageType, ApplicationInstallationListener listener) {
        unknownSourcesRestrictionProcessor.disableRestrictionsAndLock();
        super.installApplicationAsync(filePath, storageType, listener);
    }

    /**
     * Synchronized because it is reached from the broadcast receiver and from the message bus, so
     * restriction restore and base bookkeeping for two sessions do not interleave.
     */
    @Override
    protected synchronized void onFinished(int sessionId, boolean isSuccess) {
        unknownSourcesRestrictionProcessor.enableRestrictionsAndUnlock();
        super.onFinished(sessionId, isSuccess);
    }

    /**
     * The pending confirmation is not a final result: the session stays registered and the
     * restriction stays lifted until a later status or a UI-closed message arrives.
     */
    void onPendingUserAction(Context context, Intent sessionIntent, int sessionId) {
        Intent installIntent = createInstallIntentFromPendingUserIntent(context, sessionIntent);
        context.startActivity(installIntent);
        onPendingAction(sessionId);
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED")
    })
    public void onPlayStoreInstall(Message2 msg) {
        final String packageName = msg.getData().getString("package_name");
        final Intent intent = (Intent) msg.getData().getObject("broadcast_message");

        final boolean isPlayStore = PLAY_STORE_PACKAGE_NAME.equals(packageName);
        // Only a replacement of the Play Store package triggers retries; a first install of it or
        // an update to any other package does nothing.
        final boolean isReplacing = Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction());

        if (isPlayStore && isReplacing) {
            LOGGER.warn("The Play Store was updated, restarting active installation sessions");

            // Every registered session is abandoned and recommitted, without checking
            // MAX_ATTEMPTS.
            for (final InstallationSession session : this.getSessionRegistry().getInstallationSessions()) {
                retryInstallation(session);
            }
        }
    }

    void onSessionStatusReceived(Context context, Intent intent) {
        // A missing status reads as STATUS_FAILURE and a missing session id as 0, so a malformed
        // intent either finishes as a failure or hits the unknown-session branch.
        final int statusCode = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        final String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        final int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, 0);
        LOGGER.info("Session: {}, Status code: {}, Message: {}", sessionId, statusCode, statusMessage);
        // Handled before the registry lookup, so the confirmation screen opens even when the id is
        // not registered.
        if (statusCode == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            onPendingUserAction(context, intent, sessionId);
        } else {
            InstallationSession session = getSessionRegistry().getSessionById(sessionId);
            if (session == null) {
                LOGGER.warn("Session could not be found");
                return;
            }
            // Example: attempt 1 aborted with the verification message is recommitted; at attempt
            // 3 the same status goes to onFinished as a failure. Every other status also goes to
            // onFinished, with success only for STATUS_SUCCESS.
            if (session.getAttemptNumber() < MAX_ATTEMPTS &&
                    statusCode == PackageInstaller.STATUS_FAILURE_ABORTED &&
                    VERIFICATION_FAILURE_MESSAGE.equals(statusMessage)) {
                retryInstallation(session);
            } else {
                onFinished(sessionId, statusCode == PackageInstaller.STATUS_SUCCESS);
            }
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED")
    })
    public void onUiClosed(Message2 msg) {
        // Closing the installation UI finishes the session as failed; a message without SESSION_ID
        // finishes id 0.
        onFinished(msg.getData().getInt("SESSION_ID", 0), false);
    }

    @Override
    protected void registerReceiver() {
        if (installationSessionCallback == null) {
            installationSessionCallback = new InstallationSessionCallback();
        }

        // getInstallHandler starts a new HandlerThread on each call, so callbacks are delivered on
        // that thread rather than the main looper.
        packageInstaller.registerSessionCallback(installationSessionCallback, installationSessionCallback.getInstallHandler());
    }

    @Override
    protected void unregisterReceiver() {
        packageInstaller.unregisterSessionCallback(installationSessionCallback);
        // Quits only the thread started by the most recent getInstallHandler call.
        installationSessionCallback.killThread();
    }

    @Override
    public boolean updateApplication(String filePath) {
        return installApplication(filePath, StorageType.INTERNAL_MEMORY);
    }

    @Override
    public void updateApplicationAsync(String filePath, ApplicationInstallationListener listener) {
        installApplicationAsync(filePath, StorageType.INTERNAL_MEMORY, listener);
    }

    @Override
    public boolean updateApplication(String filePath, PendingActionListener listener) {
        return installApplication(filePath, StorageType.INTERNAL_MEMORY, listener);
    }

    /**
     * Delegates with a null PendingActionListener.
     */
    @Override
    public boolean installApplication(String filePath, StorageType storageType) {
        return installApplication(filePath, storageType, null);
    }

    /**
     * Only logs session lifecycle events; install results reach this manager through the broadcast
     * receiver, not through this callback.
     */
    private class InstallationSessionCallback extends PackageInstaller.SessionCallback {
        private static final String ONE_ARG = "Installation session id: {}";
        private static final String TWO_ARG = "Installation session id:{}, progress : {}";
        private HandlerThread handlerThread;

        protected Handler getInstallHandler() {
            // Marked daemon so this thread alone does not keep the runtime from exiting.
            handlerThread = new HandlerThread("Install-Handling-Thread");
            handlerThread.setDaemon(true);
            handlerThread.start();
            return new Handler(handlerThread.getLooper());
        }

        protected void killThread() {
            handlerThread.quit();
        }

        @Override
        public void onActiveChanged(int sessionId, boolean active) {
            LOGGER.debug(TWO_ARG, sessionId, "isInstallSuccessful: " + active);
        }

        @Override
        public void onBadgingChanged(int sessionId) {
            LOGGER.debug(ONE_ARG, sessionId);
        }

        @Override
        public void onCreated(int sessionId) {
            LOGGER.debug(ONE_ARG, sessionId);
        }

        @Override
        public void onFinished(int sessionId, boolean success) {
            LOGGER.debug("Installation session id:{}, isInstallSuccessful : {}", sessionId, success);
        }

        /**
         * Formatting is skipped unless debug logging is on; Locale.ENGLISH keeps a dot as the
         * separator, so 0.5 logs as "0.50".
         */
        @Override
        public void onProgressChanged(int sessionId, float progress) {
            if (LOGGER.isDebugEnabled()) {
                String progressCompleted = String.format(Locale.ENGLISH, "%.2f", progress);
                LOGGER.debug(TWO_ARG, sessionId, progressCompleted);
            }
        }
    }
}
