/*
 * Drives internal storage encryption through the platform DevicePolicyManager for the admin
 * component. setEncrypted reads the current storage encryption status and refuses requests that
 * would repeat the current state before it calls setStorageEncryption. The query methods combine
 * that same status with the injected support flag and the flag checks inherited from
 * FlagBackedEncryptionPolicy.
 */
package encryption;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encryption Manager for devices which uses DevicePolicyManager to control the internal storage encryption
 */
public class DevicePolicyInternalEncryptionManager extends FlagBackedEncryptionPolicy {

    private static final Logger LOG = LoggerFactory.getLogger(DevicePolicyInternalEncryptionManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    /**
     * Injected through the EncryptionSupportFlag binding; when false, isStorageEncrypted, and with
     * it isEncryptionEnabled, return false whatever the device reports.
     */
    private final boolean encryptionSupported;

    @Inject
    public DevicePolicyInternalEncryptionManager(EncryptionFlags encryption,
                                                 DevicePolicyManager devicePolicyManager,
                                                 @Admin ComponentName adminComponent,
                                                 @EncryptionSupportFlag Boolean encryptionSupported) {
        super(encryption);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.encryptionSupported = encryptionSupported;

        LOG.debug("EnterpriseMdm40InternalEncryptionManager started..");
    }

    @Override
    public void setEncrypted(boolean isEncrypted) throws EncryptionException {
        // Read once so both guards below judge the same status value.
        int currentStatus = devicePolicyManager.getStorageEncryptionStatus();

        // Decryption needs the status to pass the inherited isFlagEnabled check; otherwise an
        // EncryptionException wrapping an IllegalStateException is thrown and the device is not
        // touched.
        if (!isEncrypted && !isFlagEnabled(currentStatus)) {
            throw new EncryptionException(new IllegalStateException("Decryption is requested when encryption state is not active"));
        }
        // Encryption is refused when the flag check passes and also while the status is
        // ENCRYPTION_STATUS_ACTIVATING, so a second request cannot start while one is underway.
        if (isEncrypted && (isFlagEnabled(currentStatus) || currentStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING)) {
            throw new EncryptionException(new IllegalStateException("Encryption is requested when encryption state is active"));
        }

        // The returned status is only logged; nothing here turns it into an error.
        int result = devicePolicyManager.setStorageEncryption(adminComponent, isEncrypted);
        LOG.debug("[DPM] setStorageEncryption {isEncrypt={}}, result={}", isEncrypted, result);
    }

    @Override
    public boolean isStorageEncrypted() {
        // True when the support flag is set and the device does not report
        // ENCRYPTION_STATUS_UNSUPPORTED; whether encryption is active is not checked here.
        return encryptionSupported && devicePolicyManager.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
    }

    @Override
    public boolean isEncryptionSupported() {
        // Fixed answer for this class; ExtendedInternalEncryptionManager overrides it.
        return false;
    }

    @Override
    public boolean isEncryptionEnabled() {
        return isStorageEncrypted() && isFlagEnabled(devicePolicyManager.getStorageEncryptionStatus());
    }

}
