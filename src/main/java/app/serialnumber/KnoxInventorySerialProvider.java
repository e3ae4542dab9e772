package app.serialnumber;

import com.google.common.base.Optional;
import com.samsung.android.knox.deviceinfo.DeviceInventory;

import app.kickoff.EnrollmentStatus;

import app.util2.SystemProperties2;
import app.util2.ValueLookup;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

/**
 * Get serial number using Samsung MDM inventory details.
 * When the device admin is inactive or the device is not enrolled, the serial number is first read
 * from system properties and accepted only if its length is 11.
 * Otherwise control returns to the inventory lookup.
 */
public class KnoxInventorySerialProvider extends app.serialnumber.InventorySerialNumberProvider {
    private static final int KNOX_SERIAL_LENGTH = 11;
    private final DeviceAdministrationManager adminManager;
    private final ValueLookup adminStateHolder;

    @Inject
    public KnoxInventorySerialProvider(DeviceInventory inventory, DeviceAdministrationManager adminManager, ValueLookup adminStateHolder) {
        super(inventory);
        this.adminManager = adminManager;
        this.adminStateHolder = adminStateHolder;
    }

    /**
     * The length must be exactly 11. A value of any other length fails even if it is otherwise
     * valid.
     */
    protected static boolean hasKnoxSerialLength(Optional<String> serial) {
        return serial.isPresent() && serial.get().length() == KNOX_SERIAL_LENGTH;
    }

    @Override
    public Optional<String> getSerialNumber() {

        // Properties are checked only while the admin is inactive or the device is not enrolled.
        // They are tried in SerialNumberKey declaration order, and the first valid 11-character
        // value wins. If none qualifies, the inventory lookup runs.
        if (!adminManager.isAdminActive() || !EnrollmentStatus.isEnrolled(adminStateHolder)) {
            for (SerialNumberKey properties : SerialNumberKey.getSerialNumberKeyList()) {
                Optional<String> serial = SystemProperties2.get(properties.getKey());
                if (isValidSerial(serial) && hasKnoxSerialLength(serial)) {
                    return serial;
                }
            }
        }

        return super.getSerialNumber();
    }
}
