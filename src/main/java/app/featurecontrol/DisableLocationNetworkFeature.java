/*
 * Location restriction for the DisableLocationNetwork setting. It hands the MDM policy manager,
 * the admin component and the settings storage to LocationRestriction.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.LocationRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableLocationNetworkFeature extends LocationRestriction {
    @Inject
    public DisableLocationNetworkFeature(final MdmPolicyManager mdmPolicyManager, final @Admin ComponentName admin, final SettingsStorage settingsStorage) {
        // The last argument, 4, is passed to LocationRestriction as is; the GPS variant passes 8
        // in the same position.
        super(mdmPolicyManager, admin, settingsStorage, DeviceFeature.createKey("DisableLocationNetwork"), 4);
    }
}
