package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import mdm.restriction.BluetoothRestriction;
import app.settings.SettingsStorage;

/**
 * <p>Disables Bluetooth data transfer on Galmerio devices.
 * </p>
 */
public class BluetoothDataTransferPolicy extends BluetoothRestriction {

    /**
     * Basic constructor for the policy.
     *
     * @param mdmPolicyManager Galmerio MDM manager
     * @param admin            Admin cn
     * @param settingsStorage  SettingsStorage.
     */
    @Inject
    public BluetoothDataTransferPolicy(final MdmPolicyManager mdmPolicyManager, @Admin final ComponentName admin,
                                final SettingsStorage settingsStorage) {
        // Stored under the "DisableBTDataTransfer" feature key. The key and the value 4 are passed
        // unchanged to BluetoothRestriction, which decides how they are applied.
        super(mdmPolicyManager, admin, settingsStorage, DeviceFeature.createKey("DisableBTDataTransfer"), 4);
    }
}
