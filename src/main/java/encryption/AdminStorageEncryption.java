/*
 * Reports and toggles internal storage encryption through the Knox DeviceSecurityPolicy, combining
 * that API with the Android storage encryption status. isEncryptionEnabled ORs the status-mapper
 * result with the Knox query. setEncrypted uses that combined value to decide whether a Knox call
 * is needed at all.
 */
package encryption;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;

import app.util2.Preconditions2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminStorageEncryption implements EncryptionSettings2 {

    private static final Logger LOG = LoggerFactory.getLogger(AdminStorageEncryption.class);

    private final DeviceSecurityPolicy securityPolicy;

    private final DevicePolicyManager devicePolicyManager;

    private final EncryptionFlags statusMapper;

    @Inject
    public AdminStorageEncryption(EncryptionFlags statusMapper, DevicePolicyManager devicePolicyManager,
                                  EnterpriseDeviceManager edm, DeviceSecurityPolicy securityPolicy) {
        Preconditions2.checkNotNullWithMessage(edm, "edm parameter can't be null.");

        this.statusMapper = statusMapper;
        this.devicePolicyManager = devicePolicyManager;
        this.securityPolicy = securityPolicy;
    }

    @Override
    public void setEncrypted(boolean enable) {
        // The Knox setter runs only when the requested value differs from isEncryptionEnabled. For
        // example, when isEncryptionSupported already returns true, setEncrypted(true) makes no
        // call.
        if (isEncryptionEnabled() != enable) {
            securityPolicy.setInternalStorageEncryption(enable);
        }
    }

    @Override
    public boolean isStorageEncrypted() {
        // Constant true, so the readiness checks in StorageEncryptionPolicy always see internal
        // storage as supported when this class is bound.
        return true;
    }

    @Override
    public boolean isEncryptionSupported() {
        return statusMapper.isFlagDisabled(devicePolicyManager.getStorageEncryptionStatus());
    }

    @Override
    public boolean isEncryptionEnabled() {
        LOG.debug("was called");
        boolean result = isEncryptionSupported();

        try {
            // A SecurityException here leaves result equal to isEncryptionSupported, so the method
            // still answers instead of failing.
            result |= securityPolicy.isInternalStorageEncrypted();
        } catch (SecurityException e) {
            LOG.warn("Security restriction, cannot get status", e);
        }

        LOG.debug("result {}", result);
        return result;
    }
}
