/*
 * Storage encryption policy that adds two things to the command bookkeeping of
 * StorageEncryptionPolicy. It pushes UI requirements for device and SD card encryption through two
 * abstract hooks, and it opens the system security settings screen when a storage dump is not for
 * encryption. prepareActions first pushes both requirements from the configured flags, and
 * decryptIfNeeded first lifts them. The post-processing hooks recompute the stored command for one
 * storage type.
 */
package encryption;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import execution.Pipeline;
import installation.EventReporter;
import policy.feature.ApplyResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SettingsEncryptionPolicy extends StorageEncryptionPolicy {

    private static final Logger LOG = LoggerFactory.getLogger(SettingsEncryptionPolicy.class);

    private final ApplicationStartManager startManager;
    private final Context context;

    @Inject
    public SettingsEncryptionPolicy(Context context, SdCardEncryptionApi encryptionState,
                                    EncryptionSettings2 internalStorage, EncryptionSettings settings,
                                    EncryptionPolicyHandler policyEnforcer, Pipeline taskExecutor,
                                    FeatureReportService reporter, EventReporter payloadReporter,
                                    ApplicationStartManager startManager) {
        super(encryptionState, internalStorage, settings, policyEnforcer, taskExecutor, reporter, payloadReporter);
        this.startManager = startManager;
        this.context = context;
    }

    /**
     * Routes to the matching hook; an unexpected type is logged and yields false.
     */
    private boolean applyUiPolicy(StorageType type, boolean enable) {
        LOG.debug("Setting UI policy for {}: {}", type.name(), enable);
        boolean status = false;
        switch (type) {
            case INTERNAL_MEMORY:
                status = setDeviceEncryption(enable);
                break;
            case SD_CARD:
                status = setSdCardEncryption(enable);
                break;
            default:
                LOG.error(WRONG_TYPE_MESSAGE, type);
                break;
        }
        return status;
    }

    @Override
    public void postProcessExternal() {
        LOG.debug("post processing");
        // Replaces the base behaviour: after SD card decryption the external command is recomputed
        // from policy and state, and the notifications are not cleared here.
        prepareAction(StorageType.SD_CARD);
    }

    @Override
    public void postProcessInternal() {
        LOG.debug("post processing");
        prepareAction(StorageType.INTERNAL_MEMORY);
    }

    @Override
    public boolean applyExternalEncryption(boolean enable) {
        try {
            if (getEncryptionState().isEncrypted() != enable) {
                getEncryptionState().setEncrypted(enable);
            }
            // Returns true whether or not a change was needed. An EncryptionException from the
            // state check or the toggle is logged and gives false.
            return true;
        } catch (EncryptionException e) {
            LOG.error("", e);
        }
        return false;
    }

    @Override
    public boolean applyInternalEncryption(boolean enable) {
        try {
            // Same compare-then-toggle pattern for internal storage, using isEncryptionEnabled as
            // the current state.
            if (getInternalStorage().isEncryptionEnabled() != enable) {
                getInternalStorage().setEncrypted(enable);
            }
            return true;
        } catch (EncryptionException e) {
            LOG.error("", e);
        }
        return false;
    }

    @Override
    public void decryptIfNeeded() {
        // The requirements for both storages are lifted before the base class marks encrypted
        // storage for decryption.
        applyUiPolicy(StorageType.INTERNAL_MEMORY, false);
        applyUiPolicy(StorageType.SD_CARD, false);
        super.decryptIfNeeded();
    }

    @Override
    public boolean prepareActions() {
        // Both hooks run before their results are combined, so the SD card requirement is still
        // pushed when the internal one fails. super.prepareActions runs only when both succeed, so
        // a failure leaves the stored commands unchanged.
        boolean res = applyUiPolicy(StorageType.INTERNAL_MEMORY, getSettings().isInternalPolicyEnabled());
        boolean sdCardRes = applyUiPolicy(StorageType.SD_CARD, getSettings().isExternalPolicyEnabled());
        return res && sdCardRes && super.prepareActions();
    }

    @Override
    public ApplyResult dumpStorageInfo(boolean isEncryption, StorageType storageType) {
        LOG.debug("Dump Info (isEncrypt={}, storageType={})", isEncryption, storageType.name());

        // Only a non-encryption request opens the security settings screen, as a new task brought
        // to the front. Every call returns UNDEFINED.
        if (!isEncryption) {
            final Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            startManager.startApplication(context, intent);
        }
        return ApplyResult.UNDEFINED;
    }

    protected abstract boolean setSdCardEncryption(boolean enable);

    protected abstract boolean setDeviceEncryption(boolean enable);
}
