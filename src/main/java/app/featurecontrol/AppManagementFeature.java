/*
 * Ties the "DisableAppManagement" setting to the DISALLOW_APPS_CONTROL restriction type. All
 * storing and applying is done by DeviceRestrictionFeature, which receives the injected settings
 * storage and restriction controller.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

public class AppManagementFeature extends DeviceRestrictionFeature {
    @Inject
    public AppManagementFeature(
            SettingsStorage settingsStorage,
            RestrictionController restrictionController) {
        super(
                "DisableAppManagement",
                RestrictionType.DISALLOW_APPS_CONTROL,
                settingsStorage,
                restrictionController);
    }
}
