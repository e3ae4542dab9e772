/*
 * Location-setup restriction with no behaviour of its own: it passes the policy manager, admin
 * component, settings storage, the "DisableLocationSetup" key and the constant 32 to
 * LocationRestriction.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;
import mdm.restriction.LocationRestriction;

public class DisableLocationSetupFeature extends LocationRestriction {

    @Inject
    public DisableLocationSetupFeature(final MdmPolicyManager mdmPolicyManager, @Admin final ComponentName component, final SettingsStorage settingsStorage) {
        super(mdmPolicyManager, component, settingsStorage, DeviceFeature.createKey("DisableLocationSetup"),
                32);
    }

}
