/*
 * Drives the no_config_wifi user restriction through DeviceDpmWrapper: apply adds it, remove
 * clears it, and the check asks the wrapper whether it is set.
 */
package wifi.restrictions;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import device.policy.DeviceDpmWrapper;

public final class DpmWifiConfigRestriction implements WifiConfigRestriction {

    private final DeviceDpmWrapper deviceDpmService;

    @Inject
    public DpmWifiConfigRestriction(DeviceDpmWrapper deviceDpmService) {
        Intrinsics.checkNotNullParameter(deviceDpmService, "deviceDpmService");
        this.deviceDpmService = deviceDpmService;
    }

    @Override
    public boolean isRestrictionActive() {
        // Returns true only when the wrapper reports no_config_wifi as not set.
        return !deviceDpmService.hasUserRestriction("no_config_wifi");
    }

    @Override
    public void applyRestriction() {
        this.deviceDpmService.addUserRestriction("no_config_wifi");
    }

    @Override
    public void removeRestriction() {
        deviceDpmService.clearUserRestriction("no_config_wifi");
    }
}
