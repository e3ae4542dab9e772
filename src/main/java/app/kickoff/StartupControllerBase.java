/*
 * Decides where the app goes after launch. onInjectorReady first checks the user, then handles
 * installer, migration or upgrade launches by restoring settings from the launch extras. It then
 * either drives the CompletionGate forward or starts a migration and waits for its COMPLETE
 * message in receive; launches of any other kind go straight to onSetupWizardDone. The actual
 * routing lives in routeToStartScreen, reached either directly or through the gate built in the
 * constructor, whose runnable routes and then notifies the ReadyListener. Each injected field is
 * checked before use and throws if injection has not happened yet.
 */
package app.kickoff;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent.BackupRestoreCoordinator;
import app.agent.EnrollmentManager;
import app.backup.BackupStorage;
import app.control.MessageType;
import eventlog.EventLogger;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageListener;
import app.messagebus.MessageReceiver;
import app.mobiscan.MobiscanManager;
import app.multiuser.MultiUserCheck;
import app.scan.ScanMode;
import app.splash.BaseStartupController;
import app.splash.ReadyListener;
import app.store.Session;
import app.store.SessionManager;
import strings.StringKey;
import strings.StringRetriever;
import app.uri.Scheduler;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Controls the startup routine.
 * <p/>
 * Forwards to Start MobiControl agent Activity or observes the migration process as necessary.
 */
@MessageListener
public abstract class StartupControllerBase extends BaseStartupController implements MessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(StartupControllerBase.class);

    /**
     * The injected members stay null until injection, which is why every use is preceded by an
     * uninitialized-property check.
     */
    @Inject
    private SessionManager sessionManager;

    /**
     * Its answers decide between pre-enrollment, finishing to wait for provisioning, or enrollment
     * when no configuration is ready.
     */
    @Inject
    private ProvisioningStatus preEnrollmentHelper;

    @Inject
    private AdminStartupHelper adminHelper;

    /**
     * restoreSettings always receives the navigator's BackupStorage built from the launch extras.
     */
    @Inject
    private BackupRestoreCoordinator connectionStorage;

    @Inject
    private EnrollmentManager agentManager;

    @Inject
    private MessageBus messageBus;

    @Inject
    private MultiUserCheck multiUserManager;

    @Inject
    private EventLogger journal;

    @Inject
    private MobiscanManager mobiscanManager;

    private final PackageInstallable startupData;
    private final StartupNavigator navigator;
    private final StringRetriever stringRetriever;
    /**
     * Created through the abstract createUiRunner during construction, so a subclass override runs
     * before the subclass's own fields are assigned.
     */
    private final CompletionGate uiRunner;

    /**
     * A stateless checker that sits behind isStartupRequired.
     */
    public static final StartupFlagsCheck COMPANION = new StartupFlagsCheck(null);

    public StartupControllerBase(Scheduler handler, ReadyListener subscriber, PackageInstallable agentStartupData, StartupNavigator agentStartupHelper, StringRetriever stringRetriever, CoroutineDispatcher dispatcherIo) {
        super(handler, dispatcherIo);
        
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(subscriber, "listener");
        Intrinsics.checkNotNullParameter(agentStartupData, "agentStartupData");
        Intrinsics.checkNotNullParameter(agentStartupHelper, "agentStartupHelper");
        Intrinsics.checkNotNullParameter(stringRetriever, "stringRetriever");
        Intrinsics.checkNotNullParameter(dispatcherIo, "dispatcherIo");
        startupData = agentStartupData;
        this.navigator = agentStartupHelper;
        this.stringRetriever = stringRetriever;
        this.uiRunner =
                createUiRunner(
                        () -> {
                            // The gate's runnable routes first and only then reports ready to the
                            // subscriber.
                            routeAndNotify(this, subscriber);
                        });
    }

    /**
     * Uses the default IO dispatcher when bit 0x20 of defaultsMask is set.
     */
    public StartupControllerBase(Scheduler handler, ReadyListener subscriber, PackageInstallable agentStartupData, StartupNavigator agentStartupHelper, StringRetriever stringRetriever, CoroutineDispatcher dispatcherIo, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 0x20 (32) swaps dispatcherIo for Dispatchers.getIO(). StartupActivity passes 32 with a null
        // dispatcher, so the default is always used there.
        this(handler, subscriber, agentStartupData, agentStartupHelper, stringRetriever, (defaultsMask & 0x20) != 0 ? Dispatchers.getIO() : dispatcherIo);
    }

    /**
     * True when the app still has to claim device owner, which sends routing to the configured
     * pre-enrollment activity.
     */
    private final boolean isPreEnrollmentNeeded() {
        if (preEnrollmentHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preEnrollmentHelper");
        }

        return preEnrollmentHelper.mustClaimDeviceOwner();
    }

    /**
     * The agent was started by the migration,
     * send PERFORM_MIGRATION message.
     */
    private final void performMigration() {
        LOGGER.debug("started by migration");
        MessageBundle messageBundle = new MessageBundle();
        // Forwards the originating package from the launch flags, which may be null when that
        // extra was absent.
        messageBundle.put("originatingAgentPackage", startupData.getOriginatingAgentPackage());
        Message2 performMigrationMessage = new Message2("net.quaritor.mobicontrol.migration.PERFORM_MIGRATION", null, messageBundle);
        if (messageBus == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messageBus");
        }

        messageBus.sendMessage(performMigrationMessage);
    }

    private final void routeToStartScreen() {
        if (mobiscanManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mobiscanManager");
        }

        // An active session name found in sessionManager takes priority over every configuration
        // check below.
        String session = mobiscanManager.getActiveSessionName();
        LOGGER.debug("Active session: '{}'", session);
        if (sessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        }

        Optional<Session> nameOptional = sessionManager.findSession(session);
        if (nameOptional.isPresent()) {
            if (mobiscanManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mobiscanManager");
            }

            if (mobiscanManager.isKickoffRequired(session)) {
                LOGGER.debug("Starting kickoff");
                navigator.startMobiscanKickoff();
            } else {
                LOGGER.debug("Starting Scanner activity");
                ScanMode scanMode = nameOptional.get().getScanMode();
                navigator.startActionActivity(scanMode);
            }
        } else {
            if (agentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("agentManager");
            }

            // The code falls through to the check-settings step when either the config or the COPE
            // config is ready. Example: neither is ready, pre-enrollment is not needed and
            // provisioning is pending, so the activity is only finished.
            if (!agentManager.isConfigReady()) {
                if (agentManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("agentManager");
                }

                if (!agentManager.isCopeConfigReady()) {
                    if (isPreEnrollmentNeeded()) {
                        LOGGER.debug("Starting Pre-Enrollment activity");
                        navigator.startConfiguredActivity();
                        return;
                    }

                    if (preEnrollmentHelper == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("preEnrollmentHelper");
                    }

                    if (preEnrollmentHelper.isProvisionPending()) {
                        LOGGER.debug("proceed with provisioning process");
                        navigator.finishActivity();
                    } else {
                        LOGGER.debug("Starting Enrollment activity");
                        navigator.startEnrollment();
                    }

                    return;
                }
            }

            // The check-settings message is posted before routing, so the connect step is
            // requested whichever screen follows.
            sendCheckSettingsMessage();
            routeEnrolledDevice();
        }
    }

    private final void handleUpgradeStart() {
        LOGGER.debug("Agent started by the Upgrade (but not from Installer !)");
        if (adminHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("helper");
        }

        // Settings are restored only when no device admin is active; the one caller already
        // guarantees that condition.
        if (!adminHelper.isAdminActive()) {
            BackupStorage connection = navigator.getConnection();
            if (connectionStorage == null) {
                Intrinsics.throwUninitializedPropertyAccessException("connectionStorage");
            }

            connectionStorage.restoreSettings(connection);
        }

        uiRunner.tryComplete();
    }

    private final void handleStartupFlow(boolean isMigration) {
        if (agentManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("agentManager");
        }

        // When configured, this marks the config as received and completes the gate. When not
        // configured, it routes immediately, except during migration, which waits for receive
        // instead.
        if (agentManager.isConfigured()) {
            if (agentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("agentManager");
            }

            agentManager.setConfigReceived(true);
            uiRunner.markComplete();
        } else if (!isMigration) {
            this.routeToStartScreen();
        }
    }

    private static final void routeAndNotify(StartupControllerBase controller, ReadyListener subscriber) {
        controller.routeToStartScreen();
        subscriber.onReady();
    }

    private final void sendCheckSettingsMessage() {
        if (messageBus == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messageBus");
        }
        messageBus.postMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
    }

    /**
     * Routes device to either Main Activity or prompts user to re-enter enrollment credentials
     */
    private final void routeEnrolledDevice() {
        if (adminHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("helper");
        }

        // Example: a launchFrom equal to the kiosk marker makes shouldStartMainActivity true, so
        // routing continues to the main or enrollment choice.
        if (adminHelper.shouldStartMainActivity(startupData.getLaunchFrom())) {
            if (agentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("agentManager");
            }

            if (agentManager.isCopeConfigReady()) {
                navigator.startMain();
            } else {
                if (agentManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("agentManager");
                }

                // Main is chosen when enrollment is inactive or the stored enrolled flag is true;
                // otherwise the user is sent back to enrollment.
                if (!agentManager.isEnrollmentActive() || this.isDeviceEnrolled()) {
                    navigator.startMain();
                } else {
                    navigator.startEnrollment();
                }
            }
        } else {
            // Reached when shouldStartMainActivity is false, for instance when lockdown applies.
            navigator.startHomeScreen();
        }
    }

    private final void enableStartWithInstaller() {
        if (adminHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("helper");
        }

        adminHelper.enableStartWithInstaller();
    }

    private final void handleMigrationStart() {
        LOGGER.debug("agent started by migration");
        BackupStorage migrationConnection = navigator.getConnection();

        if (connectionStorage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectionStorage");
        }

        connectionStorage.restoreSettings(migrationConnection);
        if (messageBus == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messageBus");
        }

        // The listener is registered before the migration request is sent, so a COMPLETE reply
        // cannot arrive while nobody is listening.
        messageBus.registerListener("net.quaritor.mobicontrol.migration.COMPLETE", this);
        performMigration();
    }

    private final void handleInstallerStart() {
        LOGGER.debug("Agent started by the Installer");
        enableStartWithInstaller();
        BackupStorage connection = navigator.getConnection();
        if (connectionStorage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectionStorage");
        }

        connectionStorage.restoreSettings(connection);
        uiRunner.tryComplete();
    }

    /**
     * @return True if agent should proceed with startup routine, otherwise false
     */
    public static final boolean isStartupRequired(PackageInstallable startupData) {
        return COMPANION.needsStartup(startupData);
    }

    private final boolean isAdminActivationNeeded() {
        // True only for an upgrade launch with no device admin active.
        if (startupData.isStartedByUpgrade()) {
            if (adminHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("helper");
            }

            if (!adminHelper.isAdminActive()) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void initialize() {
        // The navigator is injected before the base class initializes, so its injected fields are
        // ready before any routing can use them.
        InjectorAccess.getInjector().injectMembers(navigator);
        super.initialize();
    }

    @Override
    protected void onInjectorReady() {
        if (multiUserManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("multiUserManager");
        }

        // This branch routes directly, bypassing the gate, so the ReadyListener is not notified on
        // this path.
        if (!multiUserManager.isMultiUser()) {
            LOGGER.error(stringRetriever.getString(StringKey.ERROR_NOT_MAIN_USER));
            if (journal == null) {
                Intrinsics.throwUninitializedPropertyAccessException("journal");
            }

            journal.logError(stringRetriever.getString(StringKey.ERROR_NOT_MAIN_USER));
            this.routeToStartScreen();
        } else if (StartupControllerBase.isStartupRequired(startupData)) {
            // Precedence is installer first, then migration, then upgrade needing admin
            // activation; e.g. installer and migration flags both set takes only the installer
            // branch.
            if (startupData.isStartedByInstaller()) {
                handleInstallerStart();
            } else if (startupData.isStartedByMigration()) {
                // The setup wizard requirement is set on the gate before the migration starts, so
                // its later completion has something to release.
                uiRunner.requireSetupWizard();
                handleMigrationStart();
            } else if (isAdminActivationNeeded()) {
                handleUpgradeStart();
            } else {
                uiRunner.tryComplete();
            }

            if (agentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("agentManager");
            }

            // Settings are restored again whenever the agent is still unconfigured, so the
            // installer and upgrade paths can restore twice.
            if (!agentManager.isConfigured()) {
                BackupStorage connection = navigator.getConnection();
                if (connectionStorage == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("connectionStorage");
                }

                connectionStorage.restoreSettings(connection);
            }

            handleStartupFlow(startupData.isStartedByMigration());
        } else {
            // A plain launch that is not an installer, migration or upgrade start.
            uiRunner.onSetupWizardDone();
        }
    }

    @Override
    public void receive(Message2 message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Only the migration COMPLETE destination is handled, and unregistering makes this a
        // one-shot response.
        if (message.hasDestination("net.quaritor.mobicontrol.migration.COMPLETE")) {
            if (messageBus == null) {
                Intrinsics.throwUninitializedPropertyAccessException("messageBus");
            }

            messageBus.unregisterListener("net.quaritor.mobicontrol.migration.COMPLETE", this);
            LOGGER.debug("migration is complete");
            if (agentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("agentManager");
            }

            agentManager.setConfigReceived(true);
            uiRunner.markSetupWizardDone();
        }
    }

    /**
     * Called from the constructor, so implementations must not rely on subclass fields at creation
     * time.
     */
    protected abstract CompletionGate createUiRunner(Runnable runnable);

    /**
     * Read by routeEnrolledDevice only when the COPE config is not ready and enrollment is active.
     */
    protected abstract boolean isDeviceEnrolled();

    public static final class StartupFlagsCheck {

        public StartupFlagsCheck(DefaultConstructorMarker marker) {
            this();
        }

        private StartupFlagsCheck() {
            super();
        }
        
        /**
         * @return True if agent should proceed with startup routine, otherwise false
         */
        public final boolean needsStartup(PackageInstallable startupData) {
            Intrinsics.checkNotNullParameter(startupData, "agentStartupData");
            // Example: upgraded only (installer and migration both false) still returns true.
            return startupData.isStartedByInstaller() || startupData.isStartedByMigration() || startupData.isAgentUpgraded();
        }
    }
}
