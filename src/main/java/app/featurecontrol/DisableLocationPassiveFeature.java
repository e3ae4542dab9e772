/*
 * Ties the feature key "DisableLocationPassive" to LocationRestriction using the MDM policy
 * manager and admin component. The final argument 16 is passed to the base class unchanged.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.LocationRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableLocationPassiveFeature extends LocationRestriction {
    @Inject
    public DisableLocationPassiveFeature(final MdmPolicyManager mdmPolicyManager, @Admin final ComponentName admin, final SettingsStorage settingsStorage) {
        super(mdmPolicyManager, admin, settingsStorage, DeviceFeature.createKey("DisableLocationPassive"),
                16);
    }
}
