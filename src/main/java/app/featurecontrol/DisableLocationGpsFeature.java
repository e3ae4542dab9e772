/*
 * Location restriction for the DisableLocationGps setting. It hands the MDM policy manager, the
 * admin component and the settings storage to LocationRestriction.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.LocationRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableLocationGpsFeature extends LocationRestriction {
    @Inject
    public DisableLocationGpsFeature(final MdmPolicyManager mdmPolicyManager, final @Admin ComponentName admin, final SettingsStorage settingsStorage) {
        // The last argument, 8, is passed to LocationRestriction as is; the network variant passes
        // 4 in the same position.
        super(mdmPolicyManager, admin, settingsStorage, DeviceFeature.createKey("DisableLocationGps"), 8);
    }
}
