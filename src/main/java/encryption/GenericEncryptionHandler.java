/*
 * Storage encryption policy for Galmerio devices that adds the two Galmerio policies (storage
 * encryption and sdcard restriction) on top of the base StorageEncryptionPolicy. Post-processing
 * hands each storage type to prepareAction. The apply methods change the encryption state only
 * when it differs from the request. prepareActions and decryptIfNeeded set the Galmerio policies
 * before delegating to the base class. Dumping storage info opens the encryption settings through
 * the launcher instead of reading state.
 */
package encryption;

import com.google.inject.Inject;

import execution.Pipeline;

import installation.EventReporter;

import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.ApplyResult;

/**
 * Manages storage encryption on Galmerio devices.
 */
public class GenericEncryptionHandler extends StorageEncryptionPolicy {
    private static final Logger LOG = LoggerFactory.getLogger(GenericEncryptionHandler.class);
    private final EncryptionSettingsLauncher dumpHandler;
    private final GalmerioEncryptionManager encryptionManager;

    @Inject
    public GenericEncryptionHandler(final SdCardEncryptionApi sdCardEncryptionApi,
                                    final EncryptionSettings2 encryptionState,
                                    final EncryptionSettings settings,
                                    final EncryptionPolicyHandler policyHandler,
                                    final Pipeline pipeline,
                                    final GalmerioEncryptionManager encryptionManager,
                                    final FeatureReportService reportService,
                                    final EventReporter reporter,
                                    final EncryptionSettingsLauncher dumpHandler) {
        // The Galmerio manager and settings launcher stay in this subclass; every other dependency
        // goes to the base policy.
        super(sdCardEncryptionApi, encryptionState, settings, policyHandler, pipeline, reportService, reporter);
        this.encryptionManager = encryptionManager;
        this.dumpHandler = dumpHandler;
    }

    @Override
    public void postProcessExternal() {
        LOG.debug("post processing");
        // External post-processing targets the SD card; postProcessInternal below does the same
        // for internal memory.
        prepareAction(StorageType.SD_CARD);
    }

    @Override
    public void postProcessInternal() {
        LOG.debug("post processing");
        prepareAction(StorageType.INTERNAL_MEMORY);
    }

    @Override
    public boolean applyExternalEncryption(final boolean encrypted) {
        try {
            // The state is compared first, so a state that already matches causes no write. An
            // EncryptionException from setEncrypted is logged and turns into false.
            if (getEncryptionState().isEncrypted() != encrypted) {
                getEncryptionState().setEncrypted(encrypted);
            }
            return true;
        } catch (final EncryptionException e) {
            LOG.error("", e);
        }
        return false;
    }

    @Override
    public boolean applyInternalEncryption(final boolean encrypted) {
        try {
            // Internal storage is judged by isEncryptionEnabled rather than isEncrypted; as above,
            // only a mismatch triggers setEncrypted.
            if (getInternalStorage().isEncryptionEnabled() != encrypted) {
                getInternalStorage().setEncrypted(encrypted);
            }
            return true;
        } catch (final EncryptionException e) {
            LOG.error("", e);
        }
        return false;
    }

    @Override
    public void decryptIfNeeded() {
        // Both Galmerio policies are cleared before the base decryption runs; their return values
        // are ignored.
        encryptionManager.setStorageEncrypted(false);
        encryptionManager.setSdcardRestricted(false);
        super.decryptIfNeeded();
    }

    @Override
    public boolean prepareActions() {
        // Both Galmerio policies are set first. With &&, super.prepareActions() runs only if both
        // succeed.
        final boolean galmerioStorageActionApplied = encryptionManager.setStorageEncrypted(getSettings().isInternalPolicyEnabled());
        final boolean galmerioSdCardActionApplied = encryptionManager.setSdcardRestricted(getSettings().isExternalPolicyEnabled());
        return galmerioStorageActionApplied && galmerioSdCardActionApplied && super.prepareActions();
    }

    @Override
    public ApplyResult dumpStorageInfo(final boolean isExternal, final StorageType storageType) {
        LOG.debug("Dump Info (isEncrypt={}, storageType={})", isExternal, storageType.name());
        dumpHandler.launchEncryptionSettings(isExternal, storageType);
        // Returns UNDEFINED whatever the launcher does, since no encryption result is read here.
        return ApplyResult.UNDEFINED;
    }
}
