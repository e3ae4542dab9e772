/*
 * Cellular restriction kept under the feature key "DisableRoamingSyncing". All behaviour lives in
 * CellularRestriction, which receives the MDM policy manager, the admin component, settings
 * storage and the value 4.
 */
package app.featurecontrol;

import android.content.ComponentName;
import app.settings.SettingsStorage;
import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;
import mdm.restriction.CellularRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableRoamingSyncingFeature extends CellularRestriction {

    @Inject
    public DisableRoamingSyncingFeature(MdmPolicyManager policyManager, @Admin ComponentName adminComponent, SettingsStorage storage) {
        super(policyManager, adminComponent, storage,
                DeviceFeature.createKey("DisableRoamingSyncing"), 4);
    }
}
