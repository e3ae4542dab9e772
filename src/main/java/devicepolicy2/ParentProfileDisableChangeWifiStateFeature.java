/*
 * Parent-profile counterpart of DisableChangeWifiStateFeature: same key and
 * DISALLOW_CHANGE_WIFI_STATE restriction, routed through the controller qualified with
 * @ParentProfile.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public final class ParentProfileDisableChangeWifiStateFeature extends ParentProfileRestrictionFeature {

    @Inject
    public ParentProfileDisableChangeWifiStateFeature(
            SettingsStorage settingsStorage,
            @ParentProfile RestrictionController deviceFeatureControlManager) {
        super("DisableChangeWifiState", RestrictionType.DISALLOW_CHANGE_WIFI_STATE, settingsStorage,
                deviceFeatureControlManager);
    }
}
