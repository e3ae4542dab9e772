/*
 * Extends the roaming data feature so that each state change also sets the DISALLOW_DATA_ROAMING
 * restriction, through the injected RestrictionController, before the parent class runs its own
 * handling.
 */
package devicepolicy2;

import javax.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionController;
import app.featurecontrol.RestrictionStatus;
import app.featurecontrol.SettingsStore;

import app.settings.SettingsStorage;

public final class DisableDataRoamingFeature extends DisableRoamingDataUsage {

    private final RestrictionController deviceFeatureControl;

    @Inject
    public DisableDataRoamingFeature(
            SettingsStorage settingsStorage,
            SettingsStore observableSettingsFeatureManager,
            RestrictionController deviceFeatureControlManager) {
        super(settingsStorage, observableSettingsFeatureManager);
        this.deviceFeatureControl = deviceFeatureControlManager;
    }

    @Override
    protected void changeFeatureState(RestrictionStatus expectedState) throws FeatureControlException {
        // Only DISABLED clears the restriction; ENABLED and any other status set it. The
        // restriction call runs first, so if it throws, super.changeFeatureState is never reached.
        if (expectedState == RestrictionStatus.DISABLED) {
            deviceFeatureControl.disable(RestrictionType.DISALLOW_DATA_ROAMING);
        } else {
            deviceFeatureControl.enable(RestrictionType.DISALLOW_DATA_ROAMING);
        }
        super.changeFeatureState(expectedState);
    }

    /**
     * Exposes the same controller that was passed in at construction.
     */
    public final RestrictionController getDeviceFeatureControlManager() {
        return deviceFeatureControl;
    }
}
