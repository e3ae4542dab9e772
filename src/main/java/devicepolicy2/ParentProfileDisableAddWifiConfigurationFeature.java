/*
 * Applies the "DisableAddWifiConfiguration" setting as DISALLOW_ADD_WIFI_CONFIGURATION through the
 * @ParentProfile RestrictionController, mirroring DisableAddWifiConfigurationFeature but going
 * through ParentProfileRestrictionFeature.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public final class ParentProfileDisableAddWifiConfigurationFeature extends ParentProfileRestrictionFeature {

    @Inject
    public ParentProfileDisableAddWifiConfigurationFeature(
            SettingsStorage settingsStorage,
            @ParentProfile RestrictionController deviceFeatureControlManager) {
        super("DisableAddWifiConfiguration", RestrictionType.DISALLOW_ADD_WIFI_CONFIGURATION,
                settingsStorage, deviceFeatureControlManager);
    }
}
