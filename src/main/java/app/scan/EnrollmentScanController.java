/*
 * Drives scan-based enrollment from the kickoff screen: it binds or creates a scan session,
 * collects a password when the session needs one, and begins the session with a listener that
 * reports decryption results back to the screen. The sessionId field is passed to every scan
 * manager call, so startWithCallbacks must run first, and cancelSession clears it. Steps that
 * begin a session are posted to the screen's UI thread. Retries start the configuration manager at
 * most once while the retry flag is set, and an enrollment id read from the session configuration
 * can be saved for auto enrollment.
 */
package app.scan;

import app.accounts.ConnectionSettings;

import app.agent2.CallController;

import concurrency.SingleCoreExecutor;

import enrollment2.EnrollmentRetryHelper;

import app.enrollment4.ConfigurationItemType;

import app.logging.ProvisioningLogMarker;

import app.messagebus.MessageBus;

import app.messagebus.Subscriber;

import app.notification.NotificationPresenter;

import app.storage2.PathProvider;

import app.util2.Password;

import app.util2.PreferenceEditor;

import app.util2.PreferenceStore;

import app.util2.StringUtils;

import app.util2.ValueLookup;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import eventlog.EventLogger;

import strings.StringKey;

import strings.StringRetriever;

import app.mobiscan.MobiscanManager;

import session.SessionCallback;

import net.quaritor.mobicontrol.appcontrol.command.CommandManager;

import app.scan.ScanMode;

import configuration.ConfigurationManager;

import ui.applystatus.ApplyView;

import ui.applystatus.KickoffPresenter;

import app.scanview.ScanCallbacks;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

@Singleton
@Subscriber
public final class EnrollmentScanController extends KickoffPresenter {

    public static void noOp() {
    }

    private final MobiscanManager mobiscanManager;

    /**
     * Resolved under "enrollment_input" at construction; saveEnrollmentId writes the enrollment
     * input and auto-enroll flag here.
     */
    private final PreferenceStore enrollmentInputStore;
    /**
     * Null until startWithCallbacks sets it, and null again after cancelSession.
     */
    private String sessionId;
    /**
     * Retry guard, read and written only through isRetryInProgress and setRetryInProgress.
     */
    private boolean sessionActive;

    public final class SessionListener implements SessionCallback {
        public SessionListener() {
        }

        @Override
        public void onSessionCreated(String sessionId) {
        }

        /**
         * Tells the screen that decryption finished, but only if it implements ScanCallbacks, then
         * refreshes the adapter whether or not a screen is present.
         */
        @Override
        public void onSessionStarted(String sessionId) {
            ScanLogger.getLogger().debug("Starting");
            ApplyView screen = EnrollmentScanController.this.getKickoffScreen();
            ScanCallbacks scanListener = screen instanceof ScanCallbacks ? (ScanCallbacks) screen : null;
            if (scanListener != null) {
                scanListener.decryptionDone();
            }
            EnrollmentScanController.this.refreshAdapter();
        }

        /**
         * Only reports the failure to a ScanCallbacks screen; the error itself is not used.
         */
        @Override
        public void onSessionFailed(String sessionId, Throwable error) {
            ApplyView screen = EnrollmentScanController.this.getKickoffScreen();
            ScanCallbacks scanListener = screen instanceof ScanCallbacks ? (ScanCallbacks) screen : null;
            if (scanListener != null) {
                scanListener.decryptionFailed();
            }
        }
    }

    @Inject
    public EnrollmentScanController(ConfigurationManager configurationManager, NotificationPresenter notificationMessageManager, MobiscanManager mobiscanManager, Map<ConfigurationItemType, StringKey> configMessage, CommandManager commandManager, EventLogger eventJournal, CallController hardwareManager, ConnectionSettings connectionSettings, @SingleCoreExecutor ScheduledExecutorService executor, MessageBus messageBus, PathProvider environment, StringRetriever stringRetriever, ValueLookup deviceStorageProvider, EnrollmentRetryHelper enrollmentRetryHelper) {
        super(configurationManager, notificationMessageManager, configMessage, commandManager, eventJournal, hardwareManager, connectionSettings, executor, messageBus, environment, stringRetriever, enrollmentRetryHelper);
        this.mobiscanManager = mobiscanManager;
        this.enrollmentInputStore = deviceStorageProvider.resolveDefault("enrollment_input");
    }

    public final Optional<ScanMode> findScannerMode() {
        return this.mobiscanManager.getScannerMode(this.sessionId);
    }

    public final boolean hasConnection() {
        return findErrorItem() != null;
    }

    public final boolean isSessionStored() {
        return this.mobiscanManager.isSessionStored(this.sessionId);
    }

    /**
     * A null or empty sid makes the scan manager create a new session, so later calls always see
     * the id that was passed in or a freshly created one.
     */
    public final void startWithCallbacks(ScanCallbacks screen, String sid) {
        super.attachScreen(screen);
        this.sessionId = sid;
        if (StringUtils.isNullOrEmpty(sid)) {
            this.sessionId = this.mobiscanManager.createSession();
        }
    }

    public final void submitPassword(Password password) {
        deliverPassword(password);
    }

    /**
     * Saves nothing when the configuration array is empty or its first entry is null; only the
     * first value is kept, and is_auto_enroll is always stored as true alongside it.
     */
    public final void saveEnrollmentId() {
        String[] configValue = this.mobiscanManager.getConfiguration(ConfigurationItemType.AGENT_ENROLLMENT, this.sessionId);
        if (!(configValue.length == 0)) {
            String enrollmentInput = configValue[0];
            if (enrollmentInput != null) {
                PreferenceStore preferenceStore = this.enrollmentInputStore;
                preferenceStore.save(new PreferenceEditor(false).putString("enrollment_id_input", enrollmentInput).putBoolean("is_auto_enroll", true));
                ScanLogger.getLogger().debug(ProvisioningLogMarker.MARKER, "Saved enrollment id or url");
            }
        }
    }

    /**
     * Works on a copy, so clearing it later leaves the caller's Password untouched; with no screen
     * attached, nothing is posted and the session is not begun.
     */
    private final void deliverPassword(Password password) {
        Password pwd = password.copy();
        ApplyView screen = getKickoffScreen();
        if (screen != null) {
            screen.runOnUiThread(() -> {
                applyPassword(this, pwd);
            });
        }
    }

    /**
     * Each call creates a new SessionListener for this controller, and the copy is cleared once
     * beginSession returns.
     */
    private static final void applyPassword(EnrollmentScanController controller, Password pwd) {
        controller.mobiscanManager.beginSession(controller.sessionId, pwd, controller.new SessionListener());
        pwd.clear();
    }

    @Override
    public boolean isRetryInProgress() {
        return this.sessionActive;
    }

    @Override // ui.applystatus.KickoffPresenter
    public void resetState() {
        super.resetState();
        cancelSession();
    }

    @Override // ui.applystatus.KickoffPresenter
    public void setRetryInProgress(boolean flag) {
        this.sessionActive = flag;
    }

    @Override // ui.applystatus.KickoffPresenter
    public void runRetry() {
        ApplyView screen = getKickoffScreen();
        if (screen != null) {
            screen.runOnUiThread(() -> {
                beginSessionIfNeeded(this);
            });
        }
    }

    /**
     * Checking and setting the flag inside the same lock means two queued retries cannot both
     * start the configuration manager; a retry is skipped when the session is not stored.
     */
    private static final void beginSessionIfNeeded(EnrollmentScanController controller) {
        synchronized (controller.getLock()) {
            if (controller.mobiscanManager.isSessionStored(controller.sessionId) && !controller.isRetryInProgress()) {
                controller.setRetryInProgress(true);
                controller.getConfigurationManager().start(controller.sessionId, controller.new TaskListener());
            }
        }
    }

    /**
     * Releases the current id with the scan manager and forgets it; resetState calls this after
     * the base reset.
     */
    public final void cancelSession() {
        ScanLogger.getLogger().debug("cancel and clean session");
        this.mobiscanManager.releaseSession(this.sessionId);
        this.sessionId = null;
    }

    /**
     * When a password is required, the screen is asked for one and submitPassword continues the
     * flow; without a ScanCallbacks screen it only logs and stops.
     */
    public final void kickOffScreen() {
        ScanLogger.getLogger().debug("Kick off the screen controller");
        if (this.mobiscanManager.isPasswordRequired(this.sessionId)) {
            ApplyView screen = getKickoffScreen();
            ScanCallbacks scanListener = screen instanceof ScanCallbacks ? (ScanCallbacks) screen : null;
            if (scanListener != null) {
                scanListener.requestPassword();
                return;
            } else {
                ScanLogger.getLogger().debug("No UI object");
                return;
            }
        }
        // No password is needed, so the session begins through the same path with an empty
        // password.
        deliverPassword(Password.empty());
    }
}
