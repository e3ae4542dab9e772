/*
 * Storage encryption policy for devices without managed encryption. Both apply methods report
 * success without doing anything, and dumping storage info reports SUCCESS, so callers proceed as
 * if each step worked.
 */
package encryption;

import com.google.inject.Inject;

import execution.Pipeline;

import installation.EventReporter;

import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import policy.feature.ApplyResult;

public class UnsupportedEncryptionHandler extends StorageEncryptionPolicy {

    @Inject
    public UnsupportedEncryptionHandler(final SdCardEncryptionApi sdCardEncryptionApi,
                                        final EncryptionSettings2 encryptionState,
                                        final EncryptionSettings settings,
                                        final EncryptionPolicyHandler policyHandler,
                                        final Pipeline pipeline,
                                        final FeatureReportService reportService,
                                        final EventReporter reporter) {
        // Adds nothing to the base constructor; behaviour beyond the three overrides comes from
        // StorageEncryptionPolicy.
        super(sdCardEncryptionApi, encryptionState, settings, policyHandler, pipeline, reportService, reporter);
    }

    @Override
    public boolean applyExternalEncryption(final boolean isEncryptionEnabled) throws EncryptionException {
        // Returns true for both true and false requests and leaves storage untouched;
        // applyInternalEncryption below behaves the same.
        return true;
    }

    @Override
    public boolean applyInternalEncryption(final boolean isEncryptionEnabled) throws EncryptionException {
        return true;
    }

    @Override
    public ApplyResult dumpStorageInfo(final boolean isExternalStorage, final StorageType storageType) throws EncryptionException {
        // Unlike GenericEncryptionHandler, which returns UNDEFINED, this reports SUCCESS without
        // opening any settings.
        return ApplyResult.SUCCESS;
    }
}
