/*
 * Configures an SdcardRestriction on the DisableSDCard key with the constant 1.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import mdm.restriction.SdcardRestriction;
import net.quaritor.mobicontrol.admin.Admin;

public class DisableSdCardFeature extends SdcardRestriction {
    /**
     * Public and built from DeviceFeatureStateReader.featureName, so it names the same settings
     * section that the reader and DeviceFeatureStorage use.
     */
    public static final SettingsKey disableSdCardKey = SettingsKey.of(DeviceFeatureStateReader.featureName, "DisableSDCard");

    @Inject public DisableSdCardFeature(MdmPolicyManager policy, @Admin ComponentName adminComponent, SettingsStorage settings) {
        super(policy, adminComponent, settings, disableSdCardKey, 1);
    }
}
