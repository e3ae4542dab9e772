/*
 * Wi-Fi restriction kept under the feature key "DisableWifi". MdmWifiRestriction does the work
 * with the MDM policy manager, the admin component, settings storage and the value 1.
 */
package app.featurecontrol;

import android.content.ComponentName;
import app.settings.SettingsStorage;
import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;
import mdm.restriction.MdmWifiRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableWifiFeature extends MdmWifiRestriction {

    @Inject
    public DisableWifiFeature(MdmPolicyManager policyManager, @Admin ComponentName adminComponent,
                              SettingsStorage storage) {
        super(policyManager, adminComponent, storage, DeviceFeature.createKey("DisableWifi"),
                1);
    }
}
