/*
 * Connects the "DisableSharingAdminConfiguredWifi" setting to the
 * DISALLOW_SHARING_ADMIN_CONFIGURED_WIFI restriction; DeviceRestrictionFeature and the injected
 * RestrictionController handle storage and enforcement.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public final class DisableSharingAdminConfiguredWifiFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableSharingAdminConfiguredWifiFeature(
            SettingsStorage settingsStorage,
            RestrictionController deviceFeatureControlManager) {
        super("DisableSharingAdminConfiguredWifi", RestrictionType.DISALLOW_SHARING_ADMIN_CONFIGURED_WIFI,
                settingsStorage, deviceFeatureControlManager);
    }
}
