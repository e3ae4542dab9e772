/*
 * Shows a confirm dialog asking the user to encrypt or decrypt either internal storage or the SD
 * card, as chosen by two boolean arguments stored under the EncryptionPolicyHandler keys. onCreate
 * injects the members, reads the arguments and records an UNDEFINED status for the target storage,
 * and the title and message are then built from that state. On confirm, the positive handler asks
 * the injected StorageEncryptionPolicy to apply the change, dump storage info and post-process,
 * then publishes the resulting ApplyResult on the message bus. Failures while applying become a
 * device error message rather than a thrown exception.
 */
package encryption;

import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Injector;

import app.dialog2.MessageBoxFragment;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.policy.Vendor2;
import app.util2.DeviceInfo2;
import app.util2.Preconditions2;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import policy.feature.ApplyResult;
import app.signature.PackageSignatureProvider;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog asking the user to encrypt or decrypt storage.
 */
public class EncryptionDialogFragment extends MessageBoxFragment {
    private static final Logger LOG = LoggerFactory.getLogger(EncryptionDialogFragment.class);

    /**
     * Field injection: these members stay null until onCreate calls injectMembers, so nothing may
     * use them before that.
     */
    @Inject
    private StorageEncryptionPolicy encryptionManager;
    @Inject
    private BatteryChecker featureChecker;
    @Inject
    private MessageBus messageBus;
    @Inject
    PackageSignatureProvider storageDetector;

    /**
     * Set from BatteryChecker.isBatterySufficient in onCreate; true selects the encrypt prompt,
     * false the battery-verify prompt.
     */
    private boolean batteryCheckRequired;
    private boolean encrypting;

    /**
     * The verb is a format string filled with the storage name, e.g. the encrypt text formatted
     * with the system storage string for internal storage. For external storage on devices matched
     * by the vendor check, a fixed warning string replaces the formatted text.
     */
    private String buildMessage(String verb) {
        Bundle arguments = getArguments();
        // Missing arguments give an empty message instead of an exception.
        if (arguments == null) {
            LOG.error("Unexpected null arguments");
            return "";
        }

        if (arguments.getBoolean(EncryptionPolicyHandler.INTERNAL_STORAGE_EXTRA)) {
            return String.format(verb, getString(R.string.system_storage));
        }

        if (Vendor2.MOTOROLA.isManufacturerOf(DeviceInfo2.getManufacturer())) {
            return getString(R.string.encryption_moto_warning);
        }

        return String.format(verb, getString(R.string.external_storage));
    }

    private String getEncryptMessage() {
        return buildMessage(getString(R.string.content_encrypt));
    }

    @Override
    protected String getMessage() {
        // Three outcomes: encrypting with the battery check passing shows the encrypt text,
        // encrypting otherwise shows the battery-verify text, and decrypting shows a fixed text
        // that ignores the storage type.
        if (encrypting) {
            if (batteryCheckRequired) {
                return getEncryptMessage();
            } else {
                return buildMessage(getString(R.string.verify_battery));
            }
        } else {
            return getString(R.string.content_decrypt);
        }
    }

    @Override
    protected String getNegativeButton() {
        return getResources().getString(R.string.encryption_dialog_later);
    }

    @Override
    protected String getPositiveButton() {
        return getResources().getString(R.string.encryption_dialog_now);
    }

    @Override
    protected String getTitle() {
        if (encrypting) {
            return getString(R.string.title_encrypt);
        } else {
            return getString(R.string.title_decrypt);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Injector injector = InjectorAccess.getInjector();
        injector.injectMembers(this);

        Bundle extras = getArguments();
        // Without arguments the fields keep their defaults (decrypting, battery flag false) and no
        // status is recorded.
        if (extras == null) {
            LOG.error("Unexpected null arguments");
            return;
        }

        encrypting = extras.getBoolean(EncryptionPolicyHandler.ENCRYPT_EXTRA);
        batteryCheckRequired = featureChecker.isBatterySufficient();
        // The internal-storage argument selects INTERNAL_MEMORY; otherwise SD_CARD is assumed.
        StorageType storageType = extras.getBoolean(EncryptionPolicyHandler.INTERNAL_STORAGE_EXTRA)
                ? StorageType.INTERNAL_MEMORY
                : StorageType.SD_CARD;
        // Marks the target storage as undecided until the user responds.
        encryptionManager.recordStatus(storageType, ApplyResult.UNDEFINED);
    }

    /**
     * Uses the same action string as the internal status check in EncryptionPolicyHandler and the
     * mount handling in MediaMountReceiver.
     */
    private void sendStatusMessage(StorageType storageType, ApplyResult status) {
        MessageBundle message = new MessageBundle();
        message.put("storageType", storageType);
        message.put("status", status);
        messageBus.sendMessage(new Message2("net.quaritor.mobicontrol.UPDATE_ENCRYPTION_STATUS", "", message));
    }

    /**
     * Applies the requested encryption or decryption when the positive button is pressed.
     */
    @Override
    protected void onMessageBoxOkPressed() {
        Bundle arguments = getArguments();
        // Unlike onCreate, missing arguments here are a precondition failure.
        Preconditions2.checkNotNullWithMessage(arguments, "extras parameter can't be null.");

        // Read again from the arguments rather than from the field, so the action follows the
        // bundle even if onCreate returned early.
        boolean encrypting = arguments.getBoolean(EncryptionPolicyHandler.ENCRYPT_EXTRA);

        StorageType storageType = arguments.getBoolean(EncryptionPolicyHandler.INTERNAL_STORAGE_EXTRA)
                ? StorageType.INTERNAL_MEMORY : StorageType.SD_CARD;
        LOG.debug("Got request for {} storage {}", storageType.name(), encrypting ? "encryption" : "decryption");

        // Stays FAILURE if applying throws or returns false; the status message is still sent at
        // the end.
        ApplyResult result = ApplyResult.FAILURE;
        try {
            boolean applied = false;
            switch (storageType) {
                case INTERNAL_MEMORY:
                    applied = encryptionManager.applyInternalEncryption(encrypting);
                    break;
                case SD_CARD:
                    applied = encryptionManager.applyExternalEncryption(encrypting);
                    break;
                default:
                    LOG.error("wrong type {}", storageType);
            }

            // dumpStorageInfo runs only after a successful apply, and its result, e.g. UNDEFINED
            // from EncryptionHandler, becomes the reported status.
            if (applied) {
                result = encryptionManager.dumpStorageInfo(encrypting, storageType);
            }
        } catch (Exception e) {
            LOG.error("Error processing encryption/decryption", e);
            messageBus.sendMessage(DsMessage.create(getString(R.string.str_err_sdcard_generic, e),
                    LogEventType.DEVICE_ERROR, LogLevel.WARN));
        }

        // Post-process the storage after the user action
        switch (storageType) {
            // Post-processing runs whether or not the apply step succeeded.
            case INTERNAL_MEMORY:
                encryptionManager.postProcessInternal();
                break;
            case SD_CARD:
                // Skip external post-processing when the SD card is restricted and decryption was requested
                if (!encryptionManager.isSdCardRestricted() || encrypting) {
                    encryptionManager.postProcessExternal();
                }
                break;
            default:
                LOG.error("wrong type {}", storageType);
        }

        // Sent on every confirm, failures included, so listeners always receive an outcome.
        sendStatusMessage(storageType, result);
    }
}
