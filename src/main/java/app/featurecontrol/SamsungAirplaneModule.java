/*
 * Module for three recipe constants and one vendor detector under the id "airplane"; through
 * BaseFeatureModule3's bindFeatures hook it binds AirplaneModeControl to AirplaneModeFeature.
 */
package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import device.restriction.AirplaneModeFeature;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("airplane")
public class SamsungAirplaneModule extends BaseFeatureModule3 {

    @Override
    protected void bindFeatures() {
        bind(AirplaneModeControl.class).to(AirplaneModeFeature.class);
    }
}
