package app.featurecontrol;

import com.google.inject.Inject;

import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;
import app.settings.SettingsStorage;

public class DisableScreenTimeoutFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableScreenTimeoutFeature(SettingsStorage settingsStorage, RestrictionController restrictionController) {
        // Pairs the DisableScreenTimeout name with DISALLOW_CONFIG_SCREEN_TIMEOUT. Behaviour comes
        // from DeviceRestrictionFeature.
        super("DisableScreenTimeout", RestrictionType.DISALLOW_CONFIG_SCREEN_TIMEOUT, settingsStorage, restrictionController);
    }
}
