/*
 * Restriction feature tying the DisableMassStorage setting to the no_usb_file_transfer user
 * restriction. It passes two Boolean.FALSE values to the RestrictionFeature base.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import devicepolicy2.RestrictionFeature;
import device.policy.DeviceDpmWrapper;
import app.settings.SettingsStorage;

public class DisableMassStorageFeature extends RestrictionFeature {

    @Inject
    public DisableMassStorageFeature(SettingsStorage settingsStorage, DeviceDpmWrapper deviceDpmWrapper) {
        super("DisableMassStorage", "no_usb_file_transfer", settingsStorage, Boolean.FALSE, Boolean.FALSE, deviceDpmWrapper);
    }


}
