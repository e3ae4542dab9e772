/*
 * Feature restriction for disabling all tethering, stored under the DisableAllTethering settings
 * key. It passes the MDM policy manager, admin component, settings storage and the value 2 to the
 * FeatureRestriction base.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.FeatureRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;

public class DisableAllTetheringFeature extends FeatureRestriction {

    @Inject
    public DisableAllTetheringFeature(MdmPolicyManager policyManager, @Admin ComponentName componentName, SettingsStorage settingsStorage) {
        super(policyManager, componentName, settingsStorage, DeviceFeature.createKey("DisableAllTethering"), 2);
    }

}
