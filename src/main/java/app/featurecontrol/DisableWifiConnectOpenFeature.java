/*
 * Wi-Fi restriction for the DisableWifiConnectOpen setting. It passes the MDM policy manager, the
 * admin component, the settings storage and the value 2 to MdmWifiRestriction.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.MdmWifiRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableWifiConnectOpenFeature extends MdmWifiRestriction {
    @Inject
    public DisableWifiConnectOpenFeature(final MdmPolicyManager mdmPolicyManager, final @Admin ComponentName admin, final SettingsStorage settingsStorage) {
        super(mdmPolicyManager, admin, settingsStorage, DeviceFeature.createKey("DisableWifiConnectOpen"), 2);
    }
}
