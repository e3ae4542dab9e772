package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import mdm.restriction.BluetoothRestriction;
import app.settings.SettingsStorage;

/**
 * <p>Disables Bluetooth discoverable mode on Galmerio devices.
 * </p>
 */
public class BluetoothDiscoverableRestriction extends BluetoothRestriction {

    /**
     * Basic constructor for the policy.
     *
     * @param mdmPolicyManager Galmerio MDM manager
     * @param admin            Admin cn
     * @param settingsStorage  SettingsStorage.
     */
    @Inject
    public BluetoothDiscoverableRestriction(final MdmPolicyManager mdmPolicyManager, @Admin final ComponentName admin,
                                    final SettingsStorage settingsStorage) {
        // Stored under the "DisableBTDiscoverable" key. The key and the value 16 are passed
        // unchanged to BluetoothRestriction.
        super(mdmPolicyManager, admin, settingsStorage, DeviceFeature.createKey("DisableBTDiscoverable"), 16);
    }
}
