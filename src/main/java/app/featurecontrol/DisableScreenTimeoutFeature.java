/*
 * Offers two restriction features under the same key "DisableScreenTimeout". The outer class
 * applies UserManager.DISALLOW_CONFIG_SCREEN_TIMEOUT through the DPM wrapper, and
 * DeviceRestriction applies the RestrictionType equivalent through a RestrictionController.
 * Because the key is shared, both read the same stored setting.
 */
package app.featurecontrol;

import android.os.UserManager;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

public class DisableScreenTimeoutFeature extends RestrictionFeature {
    @Inject
    public DisableScreenTimeoutFeature(final SettingsStorage settingsStorage, final DeviceDpmWrapper deviceDpmWrapper) {
        super("DisableScreenTimeout", UserManager.DISALLOW_CONFIG_SCREEN_TIMEOUT, settingsStorage, deviceDpmWrapper);
    }

    public static class DeviceRestriction extends DeviceRestrictionFeature {

        @Inject
        public DeviceRestriction(SettingsStorage settingsStorage, RestrictionController restrictionController) {
            super("DisableScreenTimeout", RestrictionType.DISALLOW_CONFIG_SCREEN_TIMEOUT, settingsStorage, restrictionController);
        }
    }
}
