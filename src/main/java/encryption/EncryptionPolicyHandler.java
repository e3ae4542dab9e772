/*
 * Turns the stored encryption commands into pending actions for the user. applyEncryptionPolicy
 * first removes earlier encryption actions and the scheduled check, then, for each storage whose
 * command is not NONE, queues an encrypt action only when that command is ENCRYPT and the storage
 * still needs it. For internal storage it also starts a repeating one-second check that publishes
 * SUCCESS once encryption is enabled. Each pending action carries a bus message holding the two
 * boolean extras that EncryptionDialogFragment reads. The check is cancelled again on agent wipe
 * or when notifications are cleared.
 */
package encryption;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionManagerAccess;
import app.pending.PendingActionType;
import device.control.DeviceActions;
import strings.StringKey;
import strings.StringRetriever;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import policy.feature.ApplyResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enforces encryption policies. When encryption is needed,
 * it queues up a pending action and also pushes a task into the delayed task
 * scheduler.
 */
@Subscriber
public class EncryptionPolicyHandler extends PendingActionManagerAccess {

    /**
     * Argument key telling the encryption dialog whether to encrypt.
     */
    public static final String ENCRYPT_EXTRA = "isEncrypt";

    /**
     * Argument key telling the encryption dialog whether the internal storage is targeted.
     */
    public static final String INTERNAL_STORAGE_EXTRA = "isInternalStorage";

    private static final Logger LOG = LoggerFactory.getLogger(EncryptionPolicyHandler.class);
    /**
     * Period of the internal status check, in milliseconds, handed to DelayedTaskScheduler.
     */
    private static final int RETRY_DELAY_MS = 1000;
    private final EncryptionSettings encryptionSettings;

    private final SdCardEncryptionApi sdCardEncryptor;
    private final EncryptionSettings2 internalEncryptor;
    private final DeviceActions storageManager;
    private final DelayedTaskScheduler scheduler;
    private final EncryptionNotifier rebootHandler;
    private final MessageBus messageBus;
    private final StringRetriever localizedStrings;

    @Inject
    public EncryptionPolicyHandler(StringRetriever localizedStrings,
                                   EncryptionSettings encryptionSettings,
                                   PendingActionManager pendingActionManager,
                                   DeviceActions storageManager,
                                   MessageBus messageBus,
                                   SdCardEncryptionApi sdCardEncryptor,
                                   EncryptionSettings2 internalEncryptor,
                                   DelayedTaskScheduler scheduler,
                                   EncryptionNotifier rebootHandler) {
        super(pendingActionManager);

        this.storageManager = storageManager;
        this.sdCardEncryptor = sdCardEncryptor;
        this.internalEncryptor = internalEncryptor;
        this.encryptionSettings = encryptionSettings;
        this.scheduler = scheduler;
        this.rebootHandler = rebootHandler;
        this.localizedStrings = localizedStrings;
        this.messageBus = messageBus;
    }

    /**
     * Builds the message stored inside the pending action, tagged with the encrypt and
     * internal-storage extras.
     */
    private static Message2 createEncryptionMessage(boolean isEncrypt, boolean isInternalStorage) {
        MessageBundle bundle = new MessageBundle();
        bundle.putBoolean(ENCRYPT_EXTRA, isEncrypt);
        bundle.putBoolean(INTERNAL_STORAGE_EXTRA, isInternalStorage);
        return new Message2("net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION", "apply", bundle);
    }

    /**
     * Internal actions keep the default priority and external ones get one more, e.g. a default of
     * 5 stays 5 for internal and becomes 6 for external.
     */
    private static void applyPriority(boolean isInternalStorage, PendingAction pendingAction) {
        int priority = pendingAction.getPriority();
        pendingAction.modifyPriority(isInternalStorage ? priority : priority + 1);
    }

    /**
     * Creates the pending action entry for encryption.
     */
    private PendingAction createPendingEncryptionAction(boolean isEncrypt, boolean isInternalStorage) {
        Message2 message2 = createEncryptionMessage(isEncrypt, isInternalStorage);
        String stateText;

        if (isEncrypt) {
            stateText = localizedStrings.getString(StringKey.ENCRYPTED);
        } else {
            stateText = localizedStrings.getString(StringKey.DECRYPTED);
        }

        // The description template depends on the storage and is filled with the localized target
        // state, e.g. the encrypted text.
        String description = isInternalStorage
                ? localizedStrings.formatString(StringKey.PENDING_ENCRYPTION_POLICY_INTERNAL_DESCRIPTION, stateText)
                : localizedStrings.formatString(StringKey.PENDING_ENCRYPTION_POLICY_EXTERNAL_DESCRIPTION, stateText);

        String title = localizedStrings.getString(StringKey.PENDING_ENCRYPTION_POLICY);
        PendingAction pendingAction = new PendingAction(
                PendingActionType.ENCRYPTION, title, description, message2);

        applyPriority(isInternalStorage, pendingAction);
        LOG.debug("Created pending encryption, action={}", pendingAction);
        return pendingAction;
    }

    /**
     * Tests to see if encryption is needed by questioning the storage encrypt
     * API.
     */
    private boolean isSdCardEncryptionNeeded() {
        // Needed only when the SD card API reports support and the card is not yet encrypted.
        boolean isEncrypted = sdCardEncryptor.isEncrypted();
        return sdCardEncryptor.isSupported() && !isEncrypted;
    }

    private boolean isExternalPolicyAccepted() {
        EncryptionAction cmd = encryptionSettings.getExternalCommand();
        LOG.debug("Checking if storage encryption policy {external={}} was accepted...", cmd);

        // NONE counts as accepted, meaning nothing is pending; ENCRYPT and DECRYPT count as
        // pending. A missing command reads as NONE through EncryptionSettings.
        boolean accepted = cmd == EncryptionAction.NONE;
        LOG.debug("External storage encryption is {}.", accepted ? "not pending" : "pending");
        return accepted;
    }

    private boolean isInternalEncryptionNeeded() {
        boolean isEncrypted = internalEncryptor.isEncryptionEnabled();
        // isStorageEncrypted acts as the support gate and isEncryptionEnabled as the current
        // state; with DevicePolicyInternalEncryptionManager this means the support flag is set,
        // the status is not unsupported and the flag check does not yet pass.
        return internalEncryptor.isStorageEncrypted() && !isEncrypted;
    }

    private boolean isInternalPolicyAccepted() {
        EncryptionAction cmd = encryptionSettings.getInternalCommand();
        LOG.debug("Checking if storage encryption policy {internal={}} was accepted...", cmd);
        boolean accepted = cmd == EncryptionAction.NONE;
        LOG.debug("Internal storage encryption is {}.", accepted ? "not pending" : "pending");
        return accepted;
    }

    private boolean queueExternalEncryption() {
        // Only an ENCRYPT command can queue an external action, and only while the
        // isDeviceOwnerOnly check passes; otherwise nothing is queued and false is returned.
        if (storageManager.isDeviceOwnerOnly()) {
            // We don't support reverse encryption commands
            if (encryptionSettings.getExternalCommand() == EncryptionAction.ENCRYPT
                    && isSdCardEncryptionNeeded()) {
                getPendingActionManager().addPendingAction(createPendingEncryptionAction(true, false));
                return true;
            }
        } else {
            LOG.info("No external storage present");
        }
        return false;
    }

    /**
     * Queues the internal storage encryption action and schedules a status check.
     *
     * @return {@code true} if the encryption action has been queued, {@code false} if no action has been queued.
     */
    private boolean queueInternalEncryption() {
        if (encryptionSettings.getInternalCommand() == EncryptionAction.ENCRYPT && isInternalEncryptionNeeded()) {
            getPendingActionManager().addPendingAction(createPendingEncryptionAction(true, true));

            // Each run publishes SUCCESS for internal memory while encryption is enabled, so it
            // repeats every period until cancelled by the next applyEncryptionPolicy,
            // clearEncryptionNotifications or an agent wipe, or replaced by another scheduleTask
            // call.
            scheduler.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    if (internalEncryptor.isEncryptionEnabled()) {
                        MessageBundle message = new MessageBundle();
                        message.put("status", ApplyResult.SUCCESS);
                        message.put("storageType", StorageType.INTERNAL_MEMORY);
                        messageBus.sendMessage(new Message2("net.quaritor.mobicontrol.UPDATE_ENCRYPTION_STATUS", "", message));
                    }
                }
            }, RETRY_DELAY_MS);
            return true;
        }

        return false;
    }

    /**
     * Package-visible so the wipe handler and clearEncryptionNotifications share one cancel path.
     */
    void cancelScheduledTask() {
        scheduler.cancelScheduledTask();
    }

    /**
     * Subscribed to the agent wipe bus message so no status check keeps running after a wipe.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        cancelScheduledTask();
    }

    /**
     * Cancels the scheduled task and removes all the encryption notifications.
     */
    public void clearEncryptionNotifications() {
        cancelScheduledTask();
        // Deletes every pending action of type ENCRYPTION, internal and external alike.
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.ENCRYPTION);
        LOG.debug("Removed encryption notifications");
    }

    /**
     * Applies encryption policy for both internal and external storage.
     */
    public synchronized boolean applyEncryptionPolicy() {
        // Starting from a clean slate keeps repeated calls from stacking duplicate entries or a
        // stale check; synchronized keeps two calls from interleaving their clear and queue steps.
        clearEncryptionNotifications();

        boolean isInternalPolicyRequested = false;
        boolean isExternalPolicyRequested = false;

        if (!isInternalPolicyAccepted()) {
            isInternalPolicyRequested = queueInternalEncryption();
        } else if (encryptionSettings.isInternalPolicyEnabled()) {
            rebootHandler.notifyIfEncrypted();
        }

        if (!isExternalPolicyAccepted()) {
            isExternalPolicyRequested = queueExternalEncryption();
        }
        // Refreshed once after both storages are handled, even when nothing was queued.
        getPendingActionManager().refreshPendingList();

        // True if either storage got a pending action, e.g. internal queued and external accepted
        // gives true.
        return isInternalPolicyRequested || isExternalPolicyRequested;
    }
}
