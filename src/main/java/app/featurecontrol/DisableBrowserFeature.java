/*
 * Maps the DisableBrowser device-feature key to NativeAppRestriction with code 2. The base class
 * does all the work through the injected MDM policy manager, admin component and settings storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;
import mdm.restriction.NativeAppRestriction;

public class DisableBrowserFeature extends NativeAppRestriction {

    @Inject
    public DisableBrowserFeature(MdmPolicyManager manager, @Admin ComponentName admin, SettingsStorage storage) {
        super(manager, admin, storage, DeviceFeature.createKey("DisableBrowser"), 2);
    }
}
