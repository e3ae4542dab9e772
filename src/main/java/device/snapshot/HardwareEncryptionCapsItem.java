/*
 * Computes a hardware encryption capability bit field from the storage encryption policy and
 * device actions and writes it as a decimal string. The item is written into every partial
 * snapshot.
 */
package device.snapshot;

import com.google.inject.Inject;

import encryption.StorageEncryptionPolicy;
import app.util2.KeyValueStore;
import device.control.DeviceActions;

/**
 * Returns the capabilities of the hardware encryption as a bit field:
 * <ul>
 * <li>internal encryption supported <i>(CAP_FLAG_1)</i></li>
 * <li>decrypt permission and device owner only <i>(CAP_FLAG_2)</i></li>
 * <li>internal storage encrypted <i>(CAP_FLAG_4)</i></li>
 * <li>external storage encrypted <i>(CAP_FLAG_8)</i></li>
 * </ul>
 */

public class HardwareEncryptionCapsItem extends SnapshotItem {
    static final String NAME_KEY = "HardwareEncryptionCaps";
    public static final int CAPS_NONE = 0;
    public static final int CAP_FLAG_1 = 1;
    public static final int CAP_FLAG_2 = 2;
    public static final int CAP_FLAG_4 = 4;
    public static final int CAP_FLAG_8 = 8;
    private final StorageEncryptionPolicy encryptionStatus;
    private final DeviceActions securityInfo;

    @Inject
    HardwareEncryptionCapsItem(StorageEncryptionPolicy encryptionStatus, DeviceActions securityInfo) {
        this.encryptionStatus = encryptionStatus;
        this.securityInfo = securityInfo;
    }

    /**
     * Both checks must hold; either one false leaves CAP_FLAG_2 clear.
     */
    private boolean isEncryptionCapable() {
        return encryptionStatus.hasDecryptPermission() && securityInfo.isDeviceOwnerOnly();
    }

    /**
     * Reads whether internal encryption is supported; this sets CAP_FLAG_1.
     */
    private boolean isDeviceEncrypted() {
        return encryptionStatus.isInternalSupported();
    }

    @Override
    public void add(KeyValueStore items) {
        // The flags are distinct powers of two, so adding them acts as a bitwise OR. Internal
        // support plus internal encryption gives 1+4=5, and all four give 15, so the value stays
        // in 0..15.
        int capsBitfield = 0;
        capsBitfield += isDeviceEncrypted() ? CAP_FLAG_1 : 0;
        capsBitfield += isEncryptionCapable() ? CAP_FLAG_2 : 0;
        capsBitfield += encryptionStatus.isInternalEncrypted() ? CAP_FLAG_4 : 0;
        capsBitfield += encryptionStatus.isExternalEncrypted() ? CAP_FLAG_8 : 0;

        items.putString(NAME_KEY, String.valueOf(capsBitfield));
    }

    @Override
    public String getName() {
        return NAME_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
