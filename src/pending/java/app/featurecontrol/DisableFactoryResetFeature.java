package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;

public class DisableFactoryResetFeature extends RestrictionFeature {

    @Inject
    public DisableFactoryResetFeature(SettingsStorage settingsStorage, DeviceDpmWrapper dpmWrapper) {
        // Stored under "DisableFactoryReset" and applied as the "no_factory_reset" user
        // restriction through the DPM wrapper.
        super("DisableFactoryReset", "no_factory_reset", settingsStorage, dpmWrapper);
    }

}
