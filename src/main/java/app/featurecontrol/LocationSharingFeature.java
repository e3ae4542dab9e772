/*
 * Ties the key "DisableLocationSharing" to the DISALLOW_SHARE_LOCATION restriction type and
 * applies it through the injected RestrictionController.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

/**
 * Feature to disable location sharing in the managed profile.
 */
public class LocationSharingFeature extends DeviceRestrictionFeature {

    @Inject
    public LocationSharingFeature(
        final SettingsStorage settingsStorage,
        final RestrictionController deviceManager) {
        super("DisableLocationSharing", RestrictionType.DISALLOW_SHARE_LOCATION, settingsStorage, deviceManager);
    }
}
