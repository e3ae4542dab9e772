/*
 * Feature restriction for the "DisableNFC" device-feature setting. It passes the value 8 to
 * FeatureRestriction along with the injected policy manager, admin component and settings storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.FeatureRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;

public class DisableNfcFeature extends FeatureRestriction {

    @Inject
    public DisableNfcFeature(final MdmPolicyManager mdmPolicyManager, @Admin ComponentName adminName, SettingsStorage settingsStorage) {
        super(mdmPolicyManager, adminName, settingsStorage, DeviceFeature.createKey("DisableNFC"), 8);
    }

}
