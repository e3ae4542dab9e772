/*
 * Feature restriction for the "BlockOsUpgrade" device-feature setting. It passes 16 to
 * FeatureRestriction as its value, together with the injected policy manager, admin component and
 * settings storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.FeatureRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;

public class BlockOsUpgradeFeature extends FeatureRestriction {

    @Inject
    public BlockOsUpgradeFeature(final MdmPolicyManager mdmPolicyManager, @Admin ComponentName adminName, SettingsStorage settingsStorage) {
        super(mdmPolicyManager, adminName, settingsStorage, DeviceFeature.createKey("BlockOsUpgrade"), 16);
    }
}
