/*
 * Location-required restriction stored under the PersistNetwork settings key. It is built from the
 * MDM policy manager, admin component, settings storage and the value 1 passed to
 * LocationRequiredRestriction.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.LocationRequiredRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;

public class PersistNetworkFeature extends LocationRequiredRestriction {
    @Inject
    public PersistNetworkFeature(MdmPolicyManager policyManager, @Admin ComponentName componentName, SettingsStorage settingsStorage) {
        super(policyManager, componentName, settingsStorage, DeviceFeature.createKey("PersistNetwork"), 1);
    }
}
