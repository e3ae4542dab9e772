/*
 * Exposes the device's storage encryption status from DevicePolicyManager through the Countable
 * interface.
 */
package app.util2;

import android.app.admin.DevicePolicyManager;

import javax.inject.Inject;

@SuppressWarnings("deprecation")
public class StorageEncryptionStatus implements Countable {

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public StorageEncryptionStatus(DevicePolicyManager devicePolicyManager) {
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public int count() {
        // The value is the raw status code, one of DevicePolicyManager's ENCRYPTION_STATUS
        // constants, not a count of items.
        return devicePolicyManager.getStorageEncryptionStatus();
    }

}
