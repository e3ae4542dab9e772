/*
 * Bluetooth restriction stored under the DisableBluetooth settings key. It passes the MDM policy
 * manager, admin component, settings storage and the value 1 to BluetoothRestriction.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.BluetoothRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class DisableBluetoothFeature extends BluetoothRestriction {

    /**
     * Public, so other code can read or write the same setting this feature uses.
     */
    public static final SettingsKey BLUETOOTH_KEY = DeviceFeature.createKey("DisableBluetooth");

    @Inject
    public DisableBluetoothFeature(MdmPolicyManager policyManager, @Admin ComponentName componentName, SettingsStorage settingsStorage) {
        super(policyManager, componentName, settingsStorage, BLUETOOTH_KEY, 1);
    }
}
