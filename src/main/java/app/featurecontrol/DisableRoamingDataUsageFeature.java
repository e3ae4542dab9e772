/*
 * Cellular restriction for roaming data use, stored under the DisableRoamingDataUsage key, that
 * passes the value 2 to CellularRestriction. GalmerioRoamingFeatureModule binds it rather than
 * RoamingDataUsageFeature, which uses the same key name.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.CellularRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;

public class DisableRoamingDataUsageFeature extends CellularRestriction {

    @Inject
    public DisableRoamingDataUsageFeature(MdmPolicyManager policyManager, @Admin ComponentName componentName, SettingsStorage settingsStorage) {
        super(policyManager, componentName, settingsStorage, DeviceFeature.createKey("DisableRoamingDataUsage"), 2);
    }
}
