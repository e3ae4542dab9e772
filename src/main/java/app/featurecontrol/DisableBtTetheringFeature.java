/*
 * Configures a BluetoothRestriction on the DisableBTTethering key with the constant 2.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import mdm.restriction.BluetoothRestriction;
import net.quaritor.mobicontrol.admin.Admin;

public class DisableBtTetheringFeature extends BluetoothRestriction {
    /**
     * Public so other code can read the same setting; it lives in the section named by
     * DeviceFeatureStateReader.featureName.
     */
    public static final SettingsKey disableBtTetheringKey = SettingsKey.of(DeviceFeatureStateReader.featureName, "DisableBTTethering");

    @Inject public DisableBtTetheringFeature(MdmPolicyManager policy, @Admin ComponentName adminComponent, SettingsStorage settings) {
        super(policy, adminComponent, settings, disableBtTetheringKey, 2);
    }
}
