package app.featurecontrol;

import android.os.UserManager;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;

/**
 * Maps the DisableScreenTimeout key to the platform screen-timeout configuration user restriction.
 */
public class DisableScreenTimeoutFeature extends RestrictionFeature {
    @Inject
    public DisableScreenTimeoutFeature(final SettingsStorage settingsStorage, final DeviceDpmWrapper deviceDpmWrapper) {
        super("DisableScreenTimeout", UserManager.DISALLOW_CONFIG_SCREEN_TIMEOUT, settingsStorage, deviceDpmWrapper);
    }
}
