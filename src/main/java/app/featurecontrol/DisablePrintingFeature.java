/*
 * Device restriction feature linking the DisablePrinting setting to DISALLOW_PRINTING, applied
 * through the unqualified RestrictionController.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;
import app.settings.SettingsStorage;

public class DisablePrintingFeature extends DeviceRestrictionFeature {

    @Inject
    public DisablePrintingFeature(SettingsStorage settingsStorage, RestrictionController restrictionController) {
        super("DisablePrinting", RestrictionType.DISALLOW_PRINTING, settingsStorage, restrictionController);
    }

}
