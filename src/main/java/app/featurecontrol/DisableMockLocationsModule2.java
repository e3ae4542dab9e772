/*
 * For LG recipe groups on managed devices, it adds to FeatureModuleTemplate's bindings a binding
 * of MockLocationSetting to AdminMockLocationFeature through the bindExtras hook.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import galberia.feature.AdminMockLocationFeature;

@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({LG_MDM2, LG_MDM23, LG_MDM31, LG_MDM621})
@ModuleId("disable-mock-locations")
public class DisableMockLocationsModule2 extends FeatureModuleTemplate {

    @Override
    void bindExtras() {
        bind(MockLocationSetting.class).to(AdminMockLocationFeature.class);
    }
}
