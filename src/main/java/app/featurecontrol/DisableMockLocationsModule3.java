/*
 * Binds MockLocationSetting to MockLocationRestriction for the listed recipe models in the two
 * managed-device modes, using the bindExtras hook of FeatureModuleTemplate.
 */
package app.featurecontrol;

import app.featuredisable.MockLocationRestriction;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ModuleId("disable-mock-locations")
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
public class DisableMockLocationsModule3 extends FeatureModuleTemplate {
    @Override void bindExtras() {
        // Any injection of MockLocationSetting in these setups resolves to
        // MockLocationRestriction.
        bind(MockLocationSetting.class).to(MockLocationRestriction.class);
    }
}
