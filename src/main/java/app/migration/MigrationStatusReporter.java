/*
 * Sends migration progress to the server and builds the settings bundle handed to the migration.
 * sendStatusReport wraps a status code, plus a failure id for failure codes only, in a
 * NotifyMessage with the request flag set. It sends nothing when no device id is known.
 * sendDeviceInfo publishes a device-info message on the bus. createBundle backs up the current
 * settings into a Bundle and tags it with its origin.
 */
package app.migration;

import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.agent.BackupRestoreCoordinator;
import app.backup.ParcelableStorage;
import app.backup.ParcelableStorageProvider;
import app.control.MessageType;
import app.messagebus.MessageBus;
import app.util2.KeyValueStore;

import comm.messages.CommMessageSender;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

import net.quaritor.comm.CommMsg;

public class MigrationStatusReporter {
    private final Context context;
    private final ParcelableStorageProvider bundleBuilder;
    private final BackupRestoreCoordinator bundleProcessor;
    private final ConnectionSettings deviceIdProvider;
    private final CommMessageSender messageSender;
    private final MessageBus commandQueue;

    @Inject
    public MigrationStatusReporter(final Context context,
                                   final ParcelableStorageProvider bundleBuilder,
                                   final BackupRestoreCoordinator bundleProcessor,
                                   final ConnectionSettings deviceIdProvider,
                                   final CommMessageSender messageSender,
                                   final MessageBus commandQueue) {
        this.bundleBuilder = bundleBuilder;
        this.bundleProcessor = bundleProcessor;
        this.context = context;
        this.deviceIdProvider = deviceIdProvider;
        this.messageSender = messageSender;
        this.commandQueue = commandQueue;
    }

    /**
     * Example: (12, 8) yields both failureMessageId and status. (-1, 4) yields only status,
     * because 4 is not a failure code.
     */
    private static KeyValueStore buildStatusParams(final int failureMessageId, final int currentStatus) {
        final KeyValueStore params = new KeyValueStore();
        if (isFailureStatus(currentStatus)) {
            params.putInteger(MigrationKeys.FAILURE_MESSAGE_ID_KEY, failureMessageId);
        }
        params.putInteger(MigrationKeys.STATUS_KEY, currentStatus);
        return params;
    }

    /**
     * Only codes 8 and 9 count as failures; every other code omits the failure id.
     */
    private static boolean isFailureStatus(final int currentStatus) {
        return currentStatus == 8
                || currentStatus == 9;
    }

    /**
     * Storage created for Bundle.class is cast back to a Bundle. The two keys are added after the
     * backup, so they override any same-named values it wrote.
     */
    Bundle createBundle() {
        final ParcelableStorage parcelableStorage = bundleBuilder.createEmptyStorage(Bundle.class);
        bundleProcessor.backupSettings(parcelableStorage);
        final Bundle bundle = (Bundle) parcelableStorage.toParcelable();
        bundle.putInt("startedFrom", 2);
        bundle.putString("originatingAgentPackage", context.getPackageName());
        return bundle;
    }

    void sendDeviceInfo() {
        commandQueue.publish(MessageType.SEND_DEVICEINFO.asMessage());
    }

    void sendStatusReport(final int failureMessageId,
                          final int currentStatus,
                          final NotifyType messageType) {
        final Optional<String> deviceId = deviceIdProvider.getDeviceId();
        // An absent device id ends the call silently, with no message and no error.
        if (deviceId.isPresent()) {
            final CommMsg message = new NotifyMessage(deviceId.get(), buildStatusParams(failureMessageId, currentStatus), messageType);
            message.setRequestFlag();
            messageSender.send(message);
        }
    }

}
