/*
 * Drives DISALLOW_MOUNT_PHYSICAL_MEDIA from the "DisableSDCard" setting, using the base
 * constructor variant that takes extra Boolean arguments TRUE then FALSE.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public class DisableSdCardFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableSdCardFeature(SettingsStorage settingsStorage,
                                RestrictionController deviceFeatureControlManager) {
        super("DisableSDCard", RestrictionType.DISALLOW_MOUNT_PHYSICAL_MEDIA, settingsStorage, Boolean.TRUE, Boolean.FALSE, deviceFeatureControlManager);
    }
}
