/*
 * Configures a FeatureRestriction on the DisableSimCardLockReset key from DeviceFeature.createKey,
 * passing the constant 64 to the base along with the policy manager, admin component and settings.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.FeatureRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableSimCardLockResetFeature extends FeatureRestriction {
    @Inject public DisableSimCardLockResetFeature(MdmPolicyManager policy, @Admin ComponentName adminComponent, SettingsStorage settings) {
        super(policy, adminComponent, settings, DeviceFeature.createKey("DisableSimCardLockReset"), 64);
    }
}
