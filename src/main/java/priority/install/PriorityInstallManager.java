package priority.install;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.storage2.PathProvider;
import app.timer.IntervalTimer;
import app.timer.TimerFactory;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import strings.StringKey;
import installation.InstallStatus;
import installation.InstallableType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strings.StringRetriever;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Priority installation class, including Payload (script) and
 * Package (application) installation.
 */
@Singleton
@Subscriber
public final class PriorityInstallManager implements MessageReceiver {
    public static final Companion COMPANION = new Companion();

    private static final Logger LOG = LoggerFactory.getLogger(PriorityInstallManager.class);
    /**
     * Converts the timer's elapsed milliseconds into whole minutes by integer division, e.g.
     * 300000 / 60000 = 5 and 359999 / 60000 = 5.
     */
    private static final int MILLIS_PER_MINUTE = 60 * 1000;

    private final MessageBus messageBus;
    private final BusMessageFactory dsMessageMaker;
    private final PathProvider environment;
    private final PriorityConfigurationStorage storage;
    private final StringRetriever stringRetriever;
    private final PriorityProfile settingsStorage;

    private final TimerFactory timerFactory;
    private final InstallerFactory installerFactory;
    private final PriorityConfigurationLoader configurationFactory;

    /**
     * Non-null exactly while a session is running; isInstallationInProgress and stop rely on this.
     */
    private PriorityInstallationManager activeSession;
    /**
     * Created with the session, restarted on every status change and stopped and cleared in
     * cleanup, so warnings count from the last progress.
     */
    private IntervalTimer timeoutTimer;

    /**
     * Instantiates a new class of Priority installation method.
     *
     * @param storage                      storage for all priority configuration
     * @param priorityInstallerFactory     factory to create installers and sessions
     * @param priorityConfigurationFactory factory to retrieve {@link InstallableGroup}
     * @param messageBus                   message bus
     * @param environment                  provider of product paths, e.g. package directory location
     * @param dsMessageMaker               factory to create DS log messages
     * @param stringRetriever              provider of translated localized text
     * @param timerFactory                 factory to create timers
     * @param settingsStorage              storage for timer settings
     */
    @Inject
    public PriorityInstallManager(final PriorityConfigurationStorage storage,
                                  final InstallerFactory priorityInstallerFactory,
                                  final PriorityConfigurationLoader priorityConfigurationFactory,
                                  final MessageBus messageBus,
                                  final PathProvider environment,
                                  final BusMessageFactory dsMessageMaker,
                                  final StringRetriever stringRetriever,
                                  final TimerFactory timerFactory,
                                  final PriorityProfile settingsStorage) {
        this.storage = storage;
        this.installerFactory = priorityInstallerFactory;
        this.configurationFactory = priorityConfigurationFactory;
        this.messageBus = messageBus;
        this.environment = environment;
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
        this.timerFactory = timerFactory;
        this.settingsStorage = settingsStorage;
    }

    /**
     * Cleans up if the active installation session is complete.
     *
     * @return true, if there was an installation session to complete
     */
    private boolean completeIfDone() {
        // Callers use the return value: a true result means cleanup has already stopped and
        // cleared the timer.
        if (activeSession != null && activeSession.isComplete()) {
            cleanup();
            return true;
        }
        return false;
    }

    /**
     * Erases the stored configuration of the active session.
     */
    private void deleteStoredInstallable() {
        if (activeSession != null) {
            final InstallableGroup installableGroup = activeSession.getConfiguration();
            if (installableGroup != null) {
                storage.eraseConfiguration(installableGroup);
            }
        }
    }

    /**
     * Unsubscribes from messages, erases the stored configuration and stops the session and the timer.
     */
    private void cleanup() {
        // Listeners exist only for the lifetime of a session, so a session being torn down gets no
        // more download or status messages.
        messageBus.unregisterListener("net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE", this);
        messageBus.unregisterListener("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED", this);

        // Must run before activeSession is cleared, because the configuration to erase is read
        // from the session.
        deleteStoredInstallable();

        if (activeSession != null) {
            activeSession.stopInstallations();
        }

        // From here on isInstallationInProgress is false, so a new startInstallation can proceed.
        activeSession = null;
        if (timeoutTimer != null) {
            timeoutTimer.stop();
        }
        timeoutTimer = null;
    }

    /**
     * Receive the incoming FILE_DOWNLOAD_COMPLETE messages.
     * A downloaded .pcg file located in the package directory is passed to the active session.
     *
     * @param message incoming message
     */
    private void onFileDownloadComplete(final Message2 message) {
        final String path = message.getBundle().getString("filePath");
        LOG.debug("FILE_DOWNLOAD_COMPLETE, file: {}", path);

        // Only a path that passes StringsKt.endsWith with ".pcg" and whose parent directory is the package
        // directory reaches the session. Other downloads still fall through to completeIfDone.
        if (path != null && StringsKt.endsWith(path, ".pcg", false) && isInPriorityDirectory(path)) {
            String name = new File(path).getName();
            // The id comes from the file name alone, not from the full path.
            String id = StringsKt.substringBeforeLast(name, ".", name);

            if (activeSession != null) {
                activeSession.installPackage(id);
            }
        }
        // Runs for every download, so a session that has already finished is cleaned up on the
        // next message.
        completeIfDone();
    }

    /**
     * Receive the incoming INSTALLATION_STATUS_CHANGED message.
     *
     * @param message incoming message
     */
    private void onInstallationStatusChanged(final Message2 message) {
        final MessageBundle payload = message.getBundle();
        // The int fields are ordinals into InstallableType and InstallStatus. A value outside an
        // enum's range throws ArrayIndexOutOfBoundsException.
        final InstallableType type = InstallableType.values()[payload.getInt("type")];
        final String id = payload.getString("ID");
        final String packageName = payload.getString("packageName");

        // With a null ID nothing is applied, stored or checked, and the timer is not restarted.
        if (id == null) {
            LOG.warn("Got Null payload ID, this might cause hanging priority installation.");
        } else {
            final InstallStatus status = InstallStatus.values()[payload.getInt("status")];
            LOG.debug("INSTALLATION_STATUS_CHANGED for id: {}, status: {}, packageName: {}", id, status, packageName);

            if (activeSession != null) {
                activeSession.updateStatus(type, id, status, packageName);
            }
            // The status is persisted even when no session is active.
            storage.setStatus(id, status);

            // Runs after updateStatus so that findFirstFailed sees the new status.
            checkBlockerFailure();

            // The timer is restarted only while the session is still running. After completion,
            // cleanup has already set it to null.
            if (!completeIfDone() && timeoutTimer != null) {
                timeoutTimer.restart();
            }
        }
    }

    /**
     * Checks if a failed blocker has already been reported,
     * to avoid sending out multiple notifications of failure states.
     *
     * @return true if a failed blocker for this configuration has been reported already
     */
    private boolean hasStoredState() {
        return storage.isFailedBlockerReported();
    }

    private boolean isInPriorityDirectory(final String file) {
        try {
            // Canonical paths let different spellings of the same directory match. A path with no
            // parent never matches, and an IOException is rethrown unchecked.
            final String directoryPath = new File(environment.getPkgDirectory()).getCanonicalPath();
            final File parentFile = new File(file).getParentFile();
            return directoryPath.equals(parentFile != null ? parentFile.getCanonicalPath() : null);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Report the failure in the log file and to the DS server.
     *
     * @param type type of failed installable
     * @param id   ID of the failed installable
     */
    private void reportFailure(final InstallableType type, final String id) {
        // Any type other than PACKAGE is reported with the payload title.
        final StringKey warningTitle =
                (type == InstallableType.PACKAGE) ? StringKey.BLOCKER_PACKAGE_INSTALLATION_FAILED : StringKey.BLOCKER_PAYLOAD_INSTALLATION_FAILED;
        final String warningMessage = this.stringRetriever.getString(warningTitle, id);
        this.messageBus.sendMessage(this.dsMessageMaker.createMessageWithLevel(warningMessage, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));

        LOG.warn("The installation of blocker {} '{}' failed.", type.name().toLowerCase(Locale.ROOT), id);
        // The stored flag limits reporting to one failure per configuration instead of one per
        // later status change.
        storage.setFailedBlockerReported(true);
    }

    /**
     * Reports only the first failed installable, and only while no failure has been recorded yet.
     */
    private synchronized void checkBlockerFailure() {
        // If we have not stored anything yet, but find a failed blocker, then report.
        if (!hasStoredState() && (activeSession != null)) {
            final Installable missedInstalledInstallable = activeSession.findFirstFailed();
            if (missedInstalledInstallable != null) {
                reportFailure(missedInstalledInstallable.getType(), CollectionsKt.first(missedInstalledInstallable.getIds()));
            }
        }
    }

    private void startSession(final InstallableGroup installableGroup) {
        // Registration comes before installCurrentBucket so that messages produced while
        // installations start are received.
        messageBus.registerListener("net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE", this);
        messageBus.registerListener("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED", this);

        activeSession = installerFactory.createSession(installableGroup);
        if (activeSession != null) {
            activeSession.installCurrentBucket();
        }

        // The callback fires first after the initial timeout and then after every recurrence
        // interval. Both default to 300000 ms.
        timeoutTimer = timerFactory.createTimer(
                new TimeoutWarningCallback(this),
                settingsStorage.getInitialTimeoutMilliseconds(),
                settingsStorage.getRecurrenceTimeoutMilliseconds()
        );
        if (timeoutTimer != null) {
            timeoutTimer.start();
        }
    }

    /**
     * Starts the priority installation of the given configuration.
     *
     * @param configurationId the CID that points to the priority contents
     * @return false if another installation is in progress or the configuration could not be loaded
     */
    public synchronized boolean startInstallation(final String configurationId) {
        LOG.debug("begin");

        // Only one session may run at a time. The log names the configuration that is already
        // running.
        if (isInstallationInProgress()) {
            LOG.error("Priority installation of {} failed, as another installation of {} is in progress", configurationId, storage.getConfigurationId());
            return false;
        }

        // The result is tested against Result.Failure before the cast. On failure,
        // Result.Failure.exception supplies the error that is logged below.
        final Object result = this.configurationFactory.getConfiguration(configurationId);
        if (!(result instanceof Result.Failure)) {
            final InstallableGroup configuration = (InstallableGroup) result;
            // An empty configuration is neither stored nor started, yet the method still returns
            // true.
            if (!configuration.isEmpty()) {
                // Stored before the session starts so that a later rejected call can name the
                // running configuration.
                storage.setConfigurationId(configurationId);
                startSession(configuration);
            }
            LOG.debug("end");
        }
        final Throwable error = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
        if (error != null) {
            LOG.error("Priority installation of {} failed: {}", configurationId, error.getMessage());
            return false;
        }
        return true;
    }

    /*
     * Checks if an installation is in progress
     */
    public boolean isInstallationInProgress() {
        return (activeSession != null);
    }

    /*
     * Stops any installation when the agent is wiped
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        LOG.debug("begin");
        stop();
        LOG.debug("end");
    }

    /**
     * Resumes the stored priority configuration, if one exists, after startup.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public synchronized void onLifecyclePostStartup() {
        LOG.debug("onLifecyclePostStartup");

        final Object result = configurationFactory.loadCurrentConfiguration();
        if (!(result instanceof Result.Failure)) {
            final InstallableGroup installableGroup = (InstallableGroup) result;
            if (installableGroup != null) {
                // Installables restored from storage are marked with completeAfterRestart before
                // the session resumes them.
                for (final Installable installable : installableGroup.getInstallables()) {
                    installable.completeAfterRestart();
                }
                startSession(installableGroup);
            }
        }
        final Throwable error = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
        if (error != null) {
            LOG.error("Priority installation failed: {}", error.getMessage());
        }
        // A restored session that is already complete is cleaned up immediately.
        completeIfDone();
    }

    public final void reportInstallationTimeoutWarningMessage(final long totalMilliseconds) {
        // Reads the field once, because this unsynchronized method runs from the timer while stop
        // may clear activeSession.
        final PriorityInstallationManager session = activeSession;
        // No warning is sent while the session is waiting on a user action.
        if (session != null && !session.hasPendingUserAction()) {
            final List<Installable> pendingInstallables = session.getUndefinedInstallables();
            if (pendingInstallables != null && !pendingInstallables.isEmpty()) {
                final long elapsedMinutes = totalMilliseconds / MILLIS_PER_MINUTE;

                final StringBuilder builder = new StringBuilder();
                for (final Installable installable : pendingInstallables) {
                    builder.append(installable.getType().name() + ": " + installable.getIds() + ", ");
                }
                if (builder.length() > 0) {
                    // Drops the trailing ", " after the last entry, e.g. "PACKAGE: a, PAYLOAD: b,
                    // " becomes "PACKAGE: a, PAYLOAD: b".
                    builder.delete(builder.length() - 2, builder.length());
                }

                final String message = this.stringRetriever.getString(
                        StringKey.INSTALLATION_NOT_COMPLETED,
                        elapsedMinutes, builder.toString());
                this.messageBus.sendMessage(this.dsMessageMaker.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
                LOG.warn("Reporting pending installations, {}", message);
                return;
            }
        }
        LOG.warn("No pending installations to report");
    }

    /**
     * Dispatches FILE_DOWNLOAD_COMPLETE and INSTALLATION_STATUS_CHANGED messages.
     *
     * @param message incoming message
     */
    @Override
    public synchronized void receive(final Message2 message) {
        LOG.debug("{}", message);

        final String subscription = message.getDestination();
        // Only the two destinations registered in startSession are handled; any other destination
        // is ignored. Being synchronized serializes this with start, stop and post-startup.
        switch (subscription) {
            case "net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED":
                onInstallationStatusChanged(message);
                break;
            case "net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE":
                onFileDownloadComplete(message);
                break;
        }
    }

    /**
     * Force stop the install manager
     */
    public synchronized void stop() {
        // Does nothing when no session is running.
        if (isInstallationInProgress()) {
            cleanup();
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked, so the checked exception is thrown unchanged. The return
        // type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * The companion object for this class.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
