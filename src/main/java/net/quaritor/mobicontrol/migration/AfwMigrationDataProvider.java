/*
 * Content provider that accepts a "sendConnectionInfo" call carrying connection data. It restores
 * that data as settings and starts a data migration over the message bus. Dependencies are
 * injected on the first call, and every call then checks the calling uid before acting. After the
 * migration request is sent, a one-shot receiver waits for the completion message. If the agent is
 * configured, it marks the configuration as received and posts a message to check settings and
 * connect.
 */
package net.quaritor.mobicontrol.migration;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;

import com.google.inject.Inject;

import app.agent.BackupRestoreCoordinator;
import app.agent.EnrollmentManager;
import app.backup.BackupStorage;
import app.backup.ParcelableStorageProvider;
import app.certificate.PackageSignatureVerifier;
import app.certificate.WrappedMobiControlException;
import app.control.MessageType;
import app.galmerio.PackageInfoChecker;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.BaseContentProvider;
import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwMigrationDataProvider extends BaseContentProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwMigrationDataProvider.class);

    /**
     * Guards the one-time member injection; compareAndSet lets only the first caller run
     * injectMembers.
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    @Inject
    private BackupRestoreCoordinator connectionStorage;
    @Inject
    private PackageSignatureVerifier verifier;
    @Inject
    private MessageBus messageBus;
    @Inject
    private Context context;
    @Inject
    private PackageInfoChecker androidSignatureDetector;
    @Inject
    private ParcelableStorageProvider backupStorageProvider;
    @Inject
    private EnrollmentManager agentManager;

    private void initialize() {
        if (isInitialized.compareAndSet(false, true)) {
            // Manually load all instance fields annotated with @Inject
            InjectorAccess.getInjector().injectMembers(this);
        }
    }

    /**
     * Looks only at the first package listed for the uid and returns what isPackageInstalled
     * reports for it. A uid with no packages, or a null list, yields false.
     */
    private boolean isCallerPlatformSigned(int uid) {
        String[] packages = context.getPackageManager().getPackagesForUid(uid);

        if (packages == null || packages.length <= 0) {
            return false;
        }

        String packageName = packages[0];

        return androidSignatureDetector.isPackageInstalled(packageName);
    }

    private void registerMigrationCompleteListener() {
        // A new receiver is registered on each accepted call, and each one unregisters itself when
        // its first message arrives.
        MigrationCompleteReceiver receiver = new MigrationCompleteReceiver();
        messageBus.registerListener("net.quaritor.mobicontrol.migration.COMPLETE", receiver);
    }

    private void startDataMigration(Bundle values) {
        MessageBundle bundle = new MessageBundle();
        // Only the originating agent package is forwarded to the migration message; the full
        // extras were already consumed by storeConnectionInfo.
        bundle.put("originatingAgentPackage", values.getString("originatingAgentPackage"));
        Message2 message = new Message2("net.quaritor.mobicontrol.migration.PERFORM_MIGRATION", null, bundle);
        messageBus.sendMessage(message);
    }

    private void storeConnectionInfo(Bundle values) {
        // The whole extras Bundle is wrapped as backup storage and applied through the
        // coordinator's restore path.
        BackupStorage backupStorage = backupStorageProvider.createStorageFrom(Bundle.class, values);
        connectionStorage.restoreSettings(backupStorage);
    }

    private void verifyOrFail() throws WrappedMobiControlException {
        int uid = Binder.getCallingUid();

        // Either check is enough. Otherwise SecurityException is thrown, and call catches and logs
        // it.
        if (isCallerPlatformSigned(uid) || verifier.isUidTrusted(uid)) {
            LOGGER.debug("Signature of caller is verified");
        } else {
            LOGGER.warn("Process {} attempted to access without proper rights", uid);
            throw new SecurityException("No access allowed to authority net.quaritor.mobicontrol.afw.migration");
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        LOGGER.debug("received call for method : {}", method);
        try {
            initialize();
            verifyOrFail();

            // Unknown methods or null extras do nothing. The steps run in order: settings are
            // restored first. The listener is registered before the migration message is sent, so
            // a completion message produced during the send can still be received.
            if ("sendConnectionInfo".equals(method) && extras != null) {
                storeConnectionInfo(extras);
                registerMigrationCompleteListener();
                startDataMigration(extras);
            }

        } catch (SecurityException | WrappedMobiControlException e) {
            LOGGER.error("signature verification failed ", e);
        }
        // The result is always null, whether the request succeeded or the caller check failed.
        return null;
    }

    private class MigrationCompleteReceiver implements MessageReceiver {
        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            // Unregistering first means the receiver reacts to at most one completion message.
            messageBus.unregisterListener("net.quaritor.mobicontrol.migration.COMPLETE", this);
            if (agentManager.isConfigured()) {
                agentManager.setConfigReceived(true);
                messageBus.postMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
            }
        }
    }
}
