/*
 * Ties the DisableAppManagement setting to the DISALLOW_UNINSTALL_APPS restriction type, with
 * DeviceRestrictionFeature doing the work through the injected storage and RestrictionController.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

public final class DisableAppManagementFeature extends DeviceRestrictionFeature {
    @Inject
    public DisableAppManagementFeature(SettingsStorage settingsStorage, RestrictionController deviceFeatureControlManager) {
        super("DisableAppManagement", RestrictionType.DISALLOW_UNINSTALL_APPS, settingsStorage, deviceFeatureControlManager);
    }
}
