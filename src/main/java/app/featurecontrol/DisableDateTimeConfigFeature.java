/*
 * Ties the stored feature key "DisableDateTimeConfig" to the UserManager date-and-time
 * restriction, using RestrictionFeature together with the settings storage and DPM wrapper.
 */
package app.featurecontrol;

import android.os.UserManager;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;

public class DisableDateTimeConfigFeature extends RestrictionFeature {
    @Inject
    public DisableDateTimeConfigFeature(final SettingsStorage settingsStorage, final DeviceDpmWrapper deviceDpmWrapper) {
        super("DisableDateTimeConfig", UserManager.DISALLOW_CONFIG_DATE_TIME, settingsStorage, deviceDpmWrapper);
    }
}
