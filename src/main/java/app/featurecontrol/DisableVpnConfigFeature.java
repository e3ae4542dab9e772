/*
 * Restriction feature stored under "DisableVpnManagement" that maps to the platform's
 * DISALLOW_CONFIG_VPN user restriction and applies it through DeviceDpmWrapper.
 */
package app.featurecontrol;

import android.os.UserManager;
import app.settings.SettingsStorage;
import com.google.inject.Inject;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;

public class DisableVpnConfigFeature extends RestrictionFeature {

    @Inject
    public DisableVpnConfigFeature(SettingsStorage storage, DeviceDpmWrapper dpmWrapper) {
        super("DisableVpnManagement", UserManager.DISALLOW_CONFIG_VPN, storage, dpmWrapper);
    }
}
