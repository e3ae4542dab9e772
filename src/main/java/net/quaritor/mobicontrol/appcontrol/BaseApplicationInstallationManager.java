/*
 * Manages asynchronous package install and update sessions keyed by package file name, so that
 * several listeners can share one session. doApplicationInstallationAsync reuses a registered
 * session or creates and commits a new one. Only sessions started with a listener enter the
 * registry, and doing so registers a message-bus receiver if none is registered. The receiver
 * turns a package-installed message into onFinished, which notifies the session and removes it.
 * When the registry becomes empty, the receiver is unregistered. The registry and the receiver
 * flag are changed under this object's lock.
 */
package net.quaritor.mobicontrol.appcontrol;

import executors.ExecutorQualifier;

import android.annotation.SuppressLint;

import app.util2.PackageInspector;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;

public abstract class BaseApplicationInstallationManager implements ApplicationInstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseApplicationInstallationManager.class);

    private final ApplicationInstallationSessionRegistry sessionRegistry;

    private final PackageInspector packageInfoRetriever;

    private final ExecutorService executor;

    private final PackageManagerHelper packageManagerHelper;

    /**
     * True while packageInstallationReceiver is registered on the bus. registerReceiverIfNecessary
     * sets it and removeSession clears it, so the receiver is registered at most once at a time.
     */
    private boolean isReceiverRegistered;

    /**
     * Created lazily once and reused, so unregisterReceiver removes the same object that was
     * registered.
     */
    private PackageInstallationReceiver packageInstallationReceiver;

    private final MessageBus messageBus;

    /**
     * Lets the shared install/update path defer building a session until it knows none exists for
     * the file name.
     */
    private interface InstallationSessionFactory {
        InstallationSession createSession();
    }

    protected BaseApplicationInstallationManager(final PackageManagerHelper packageManagerHelper,
                                                 @ExecutorQualifier final ExecutorService executor,
                                                 final MessageBus messageBus,
                                                 PackageInspector packageInfoRetriever) {

        this.packageInfoRetriever = packageInfoRetriever;
        this.executor = executor;
        this.packageManagerHelper = packageManagerHelper;
        this.messageBus = messageBus;
        sessionRegistry = new ApplicationInstallationSessionRegistry();
    }

    /**
     * A session is abandoned and dropped only once its last listener is gone, so other listeners
     * still waiting keep it running.
     */
    private synchronized void doAbandonInstallationSessionIfNecessary(final InstallationSession session) {
        if (session.getListenerCount() == 0) {
            session.abandon();
            removeSession(session);
        }
    }

    /**
     * Example: two calls with the same file name and listeners L1 and L2. The first creates,
     * registers and commits a session. The second only adds L2, so the package is installed once.
     * With a null listener the session is committed but never registered, so a later call with the
     * same name creates another session.
     */
    private synchronized void doApplicationInstallationAsync(final String packageFileName,
                                                             final ApplicationInstallationListener listener,
                                                             final InstallationSessionFactory installationSessionFactory) {
        InstallationSession session = sessionRegistry.getSessionByPackageFileName(packageFileName);
        if (session == null) {
            session = installationSessionFactory.createSession();
            if (listener != null) {
                sessionRegistry.add(session);

                session.addListener(listener);

                // Done after the session is added, so the registry is not empty while the receiver
                // is on the bus.
                registerReceiverIfNecessary();
            }
            // Commit runs whether or not a listener was given.
            session.commit();

        } else {
            if (listener != null) {
                session.addListener(listener);
            }
        }
    }

    /**
     * Treats a null lookup result as invalid and logs the key and the current sessions for
     * diagnosis.
     */
    private boolean isValidSession(final InstallationSession session, final String errorMessage) {
        if (session == null) {
            LOGGER.debug("{} not part of sessionRegistry", errorMessage);
            LOGGER.debug("current sessions: {}", sessionRegistry);
            return false;
        }
        return true;
    }

    private synchronized void registerReceiverIfNecessary() {
        if (!isReceiverRegistered) {
            registerReceiver();
            isReceiverRegistered = true;
        }
    }

    /**
     * Removing the last session also unregisters the receiver. A later install registers it again
     * through registerReceiverIfNecessary.
     */
    private synchronized void removeSession(final InstallationSession session) {
        sessionRegistry.remove(session);

        if (sessionRegistry.isEmpty()) {
            LOGGER.debug("unregistering receiver");

            unregisterReceiver();
            isReceiverRegistered = false;
        } else {
            LOGGER.debug("remaining sessions: {}", sessionRegistry);
        }
    }

    @Override
    public synchronized void abandonAsyncInstallation(final String packageFileName,
                                                      final ApplicationInstallationListener listener) {

        // A missing session or null listener is ignored. Otherwise only this listener is removed,
        // and the session is abandoned only if no listeners remain.
        InstallationSession session = sessionRegistry.getSessionByPackageFileName(packageFileName);
        if (session == null || listener == null) {
            return;
        }
        session.removeListener(listener);
        doAbandonInstallationSessionIfNecessary(session);
    }

    protected InstallationSession createInstallationSession(final String packageFileName,
                                                            final StorageType installationStorageType) {

        // The session gets the executor and a callback that calls installApplication with the file
        // name and storage type.
        InstallationSession session = new NonAfwInstallationSession(executor,
                () -> installApplication(packageFileName, installationStorageType),
                packageFileName,
                packageManagerHelper);
        return session;
    }

    protected InstallationSession createUpdateSession(final String packageFileName) {

        // Same as an install session, except that the callback calls updateApplication instead.
        InstallationSession session = new NonAfwInstallationSession(executor,
                () -> updateApplication(packageFileName),
                packageFileName,
                packageManagerHelper);
        return session;
    }

    protected final ExecutorService getExecutor() {
        return executor;
    }

    @SuppressLint("VisibleForTests")
    List<InstallationSession> getInstallationSessions() {
        return sessionRegistry.getInstallationSessions();
    }

    @SuppressLint("VisibleForTests")
    int getListenerCount() {
        return sessionRegistry.getNumberOfListenersForAllSession();
    }

    @SuppressLint("VisibleForTests")
    int getListenerCountForPackage(final String packageName) {
        return sessionRegistry.getListenerCountForPackage(packageName);
    }

    /**
     * The sender dispatches a Message2 whose bundle carries the package under "package_name".
     * PackageInstallationReceiver reads that same key.
     */
    protected PackageNotificationSender getPackageNotificationSender() {
        return (sender, packageName) -> {
            MessageBundle messageBundle = new MessageBundle();
            messageBundle.putString("package_name", packageName);
            Message2 message = new Message2(sender, null, messageBundle);
            LOGGER.debug("sending message: {}", message);
            messageBus.dispatchMessage(message);
        };
    }

    ApplicationInstallationSessionRegistry getSessionRegistry() {
        return sessionRegistry;
    }

    @Override
    public void installApplicationAsync(final String packageFileName,
                                        final StorageType installationStorageType,
                                        final ApplicationInstallationListener listener) {
        LOGGER.info("Async application installation start");
        doApplicationInstallationAsync(packageFileName, listener, () -> createInstallationSession(packageFileName, installationStorageType));
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        return packageInfoRetriever.isInstalled(packageName);
    }

    /**
     * Looks the session up by id, passes the result to it, and then removes it. This can
     * unregister the receiver when the last session ends.
     */
    protected synchronized void onFinished(final int sessionId, final boolean result) {
        InstallationSession session = sessionRegistry.getSessionById(sessionId);
        if (isValidSession(session, String.valueOf(sessionId))) {
            session.onFinished(result);
            removeSession(session);
        }
    }

    /**
     * Only forwards to the session and does not change the registry, so it does not take the lock.
     */
    protected void onPendingAction(final int sessionId) {
        InstallationSession session = sessionRegistry.getSessionById(sessionId);
        if (isValidSession(session, String.valueOf(sessionId))) {
            session.onPendingAction();
        }
    }

    protected void registerReceiver() {

        if (packageInstallationReceiver == null) {
            packageInstallationReceiver = new PackageInstallationReceiver();
        }
        // The action string must match the one in unregisterReceiver, or the listener stays
        // registered.
        messageBus.registerListener("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", packageInstallationReceiver);
    }

    @Override
    public synchronized void stopInstallation(final String packageName) {
        LOGGER.info("STOP_PACKAGE_INSTALLATION package name:  {}. ", packageName);
        InstallationSession installationSession = sessionRegistry.getSessionByPackageName(packageName);
        if (isValidSession(installationSession, packageName)) {
            installationSession.abandon();
        }
    }

    protected void unregisterReceiver() {
        messageBus.unregisterListener("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", packageInstallationReceiver);
    }

    @Override
    public void updateApplicationAsync(final String packageFileName,
                                       final ApplicationInstallationListener listener) {
        LOGGER.info("Async application update start");
        doApplicationInstallationAsync(packageFileName, listener, () -> createUpdateSession(packageFileName));
    }



    private class PackageInstallationReceiver implements MessageReceiver {
        @Override
        public void receive(final Message2 message) {
            // onFinished is called with the package name's hashCode as the session id. Only a
            // session whose id equals that hash is found, and the result is always reported as
            // true.
            String packageName = message.getBundle().getString("package_name");
            LOGGER.info("updated package name:  {}. ", packageName);
            onFinished(packageName.hashCode(), true);
        }
    }

}
