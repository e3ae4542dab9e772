/*
 * Extends the DevicePolicyManager-based internal encryption manager only to change
 * isEncryptionSupported. Its own references to the flags helper and the manager are the same
 * instances passed to the parent constructor.
 */
package encryption;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

/**
 * Encryption Manager for devices which uses DevicePolicyManager to control the internal storage encryption
 */
public class ExtendedInternalEncryptionManager extends DevicePolicyInternalEncryptionManager {

    private final EncryptionFlags encryptionPolicy;
    private final DevicePolicyManager devicePolicyManager11;

    @Inject
    public ExtendedInternalEncryptionManager(EncryptionFlags encryptionPolicy, DevicePolicyManager devicePolicyManager,
                                             @Admin ComponentName adminComponent, @EncryptionSupportFlag Boolean encryptionSupported) {
        super(encryptionPolicy, devicePolicyManager, adminComponent, encryptionSupported);
        this.encryptionPolicy = encryptionPolicy;
        this.devicePolicyManager11 = devicePolicyManager;
    }

    @Override
    public boolean isEncryptionSupported() {
        // Supported only while the inherited enabled check passes and the flags helper also
        // reports the current status as disabled; the status is queried separately by each part,
        // so the two can see different values if it changes in between.
        return isEncryptionEnabled() && encryptionPolicy.isFlagDisabled(devicePolicyManager11.getStorageEncryptionStatus());
    }
}
