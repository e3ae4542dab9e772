/*
 * Feature named DisableThreadNetwork that toggles DISALLOW_THREAD_NETWORK through the unqualified
 * RestrictionController, inheriting all state handling and error wrapping from
 * DeviceRestrictionFeature.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class DisableThreadNetwork extends DeviceRestrictionFeature {
    @Inject
    public DisableThreadNetwork(SettingsStorage settingsStorage, RestrictionController deviceFeatureControlManager) {
        super("DisableThreadNetwork", RestrictionType.DISALLOW_THREAD_NETWORK, settingsStorage, deviceFeatureControlManager);
    }
}
