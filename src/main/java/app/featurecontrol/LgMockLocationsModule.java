/*
 * For the listed LG MDM recipe groups on LG-detected devices, binds MockLocationSetting to
 * LgMockLocationFeature through the bindExtras hook of FeatureModuleTemplate.
 */
package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import galberia.feature.LgMockLocationFeature;

@RecipeGroup({DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("disable-mock-locations")
public class LgMockLocationsModule extends FeatureModuleTemplate {
    @Override
    void bindExtras() {
        bind(MockLocationSetting.class).to(LgMockLocationFeature.class);
    }
}
