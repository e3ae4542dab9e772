/*
 * Binds the DisableFactoryReset device-feature key to FeatureRestriction with code 32. Reading and
 * applying the setting are left entirely to that base class, which gets the MDM manager, admin
 * component and storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;
import mdm.restriction.FeatureRestriction;

/**
 * Controls the 'Factory Reset' functionality of Galmerio devices.
 **/
public class FactoryResetFeature extends FeatureRestriction {

    @Inject
    public FactoryResetFeature(MdmPolicyManager manager, @Admin ComponentName admin, SettingsStorage storage) {
        super(manager, admin, storage, DeviceFeature.createKey("DisableFactoryReset"), 32);
    }
}
