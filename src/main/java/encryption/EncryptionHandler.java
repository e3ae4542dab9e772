/*
 * Concrete StorageEncryptionPolicy that passes apply requests straight to the SD card or internal
 * encryptor held by the base class, returning true once the call completes without throwing. After
 * applying, dumpStorageInfo opens the matching system settings screen through
 * EncryptionSettingsLauncher and reports UNDEFINED rather than a final result.
 */
package encryption;

import com.google.inject.Inject;

import installation.EventReporter;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import execution.Pipeline;
import policy.feature.ApplyResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptionHandler extends StorageEncryptionPolicy {
    private static final Logger LOG = LoggerFactory.getLogger(EncryptionHandler.class);

    private final EncryptionSettingsLauncher encryptionSettingsLauncher;

    @Inject
    public EncryptionHandler(SdCardEncryptionApi sdCardEncryptor, EncryptionSettings2 internalEncryptor,
                             EncryptionSettings encryptionConfiguration, EncryptionPolicyHandler policyEnforcer,
                             Pipeline processor, FeatureReportService messageService, EventReporter payloadReporter,
                             EncryptionSettingsLauncher encryptionSettingsLauncher) {
        super(sdCardEncryptor, internalEncryptor, encryptionConfiguration, policyEnforcer, processor, messageService, payloadReporter);
        this.encryptionSettingsLauncher = encryptionSettingsLauncher;
    }

    @Override
    public boolean applyExternalEncryption(boolean isEncrypt) throws EncryptionException {
        // Failures surface only as EncryptionException from setEncrypted, so true means the
        // request was accepted; SdCardEncryptor, for example, throws on any decryption request.
        getEncryptionState().setEncrypted(isEncrypt);
        return true;
    }


    @Override
    public boolean applyInternalEncryption(boolean isEncrypt) throws EncryptionException {
        // Same contract for internal storage: a refused request throws, otherwise the result is
        // true.
        getInternalStorage().setEncrypted(isEncrypt);
        return true;
    }

    @Override
    public ApplyResult dumpStorageInfo(boolean isEncrypt, StorageType storageType) {
        LOG.debug("Dump Info (isEncrypt={}, storageType={})", isEncrypt, storageType.name());

        encryptionSettingsLauncher.launchEncryptionSettings(isEncrypt, storageType);
        // UNDEFINED is the status EncryptionDialogFragment publishes after a successful apply.
        return ApplyResult.UNDEFINED;
    }

}
