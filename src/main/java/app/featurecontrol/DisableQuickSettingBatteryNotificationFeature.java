/*
 * Feature restriction for the "DisableQuickSettingBatteryNotification" device-feature setting. It
 * passes 131072 to FeatureRestriction as its value, together with the injected policy manager,
 * admin component and settings storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.FeatureRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;

public class DisableQuickSettingBatteryNotificationFeature extends FeatureRestriction {

    @Inject
    public DisableQuickSettingBatteryNotificationFeature(final MdmPolicyManager mdmPolicyManager, @Admin ComponentName adminName, SettingsStorage settingsStorage) {
        super(mdmPolicyManager, adminName, settingsStorage, DeviceFeature.createKey(
                "DisableQuickSettingBatteryNotification"), 131072);
    }
}
