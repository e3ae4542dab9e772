/*
 * Binds the stored feature key DisableUltraWideband to DISALLOW_ULTRA_WIDEBAND, with storage and
 * enforcement left to DeviceRestrictionFeature and the injected RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class UltraWidebandRestriction extends DeviceRestrictionFeature {

    @Inject
    public UltraWidebandRestriction(final SettingsStorage settingsStorage, final RestrictionController deviceFeatureControlManager) {
        super("DisableUltraWideband", RestrictionType.DISALLOW_ULTRA_WIDEBAND, settingsStorage, deviceFeatureControlManager);
    }
}
