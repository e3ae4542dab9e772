/*
 * Supplies the platform side of a password reset: an encryption check that gates clearing the
 * password, an event-log entry after an unlock, and a warning posted on the message bus when the
 * unlock is refused. The encryption check relies on the stored encryption settings first. Only on
 * platforms below Lollipop does it fall back to the live storage state and the device-policy
 * status.
 */
package net.quaritor.mobicontrol.auth.command;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import ds.message.LogLevel;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import app.policy.AgentConfiguration;

import eventlog.EventLogger;

import comm.messages.LogEventType;

import app.messagebus.MessageBus;
import encryption.StorageEncryptionPolicy;
import encryption.EncryptionSettings;

public class AndroidResetPasswordCommandHelper implements ResetPasswordCommandHelper {
    private final DevicePolicyManager devicePolicyManager;
    private final StorageEncryptionPolicy encryptionProcessor;
    private final EncryptionSettings encryptionSettingsStorage;
    private final EventLogger journal;
    private final MessageBus messageBus;
    private final Context context;
    /**
     * Read once in the constructor from the agent configuration and compared with
     * Build.VERSION_CODES.LOLLIPOP in the encryption check.
     */
    private final int platformVersion;

    @Inject
    AndroidResetPasswordCommandHelper(AgentConfiguration agentConfiguration,
                                                Context context,
                                                DevicePolicyManager devicePolicyManager,
                                                StorageEncryptionPolicy encryptionProcessor,
                                                EncryptionSettings encryptionSettingsStorage,
                                                EventLogger journal,
                                                MessageBus messageBus) {
        this.context = context;
        this.devicePolicyManager = devicePolicyManager;
        this.encryptionProcessor = encryptionProcessor;
        this.encryptionSettingsStorage = encryptionSettingsStorage;
        this.journal = journal;
        this.messageBus = messageBus;
        platformVersion = agentConfiguration.getApiConfiguration().getPlatformVersion();
    }

    @Override
    public boolean isDeviceEncrypted() {
        // Either the internal or the external policy being enabled counts as encrypted, and on
        // Lollipop and above this is the whole answer.
        boolean encrypted = encryptionSettingsStorage.isInternalPolicyEnabled() ||
                encryptionSettingsStorage.isExternalPolicyEnabled();

        // Before Lollipop, also check the actual encryption state of the storage
        if (!encrypted && platformVersion < Build.VERSION_CODES.LOLLIPOP) {
            encrypted = encryptionProcessor.isInternalEncrypted() ||
                    encryptionProcessor.isExternalEncrypted();
            // When there is no device policy manager, only the processor's storage checks decide.
            if (!encrypted && devicePolicyManager != null) {
                int encStatus = devicePolicyManager.getStorageEncryptionStatus();
                // ACTIVATING counts as well, so a device midway through encryption is treated as
                // encrypted; any other status leaves the result false.
                encrypted =
                        (encStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING) ||
                                (encStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
            }
        }
        return encrypted;
    }

    @Override
    public void logDeviceUnlocked() {
        journal.logInfo(context.getString(R.string.str_eventlog_action_unlock));
    }

    @Override
    public void sendUnlockNotAllowedMessage() {
        // Posted as a warning-level device error on the message bus, whereas logDeviceUnlocked
        // only writes to the event journal.
        messageBus.postMessage(DsMessage.create(
                context.getString(R.string.str_eventlog_action_unlock_not_allowed),
                LogEventType.DEVICE_ERROR, LogLevel.WARN));
    }
}
