/*
 * Reuses the PRIORITY_PROFILE_INSTALL binding from PriorityProfileFeaturesModule unchanged and
 * tags it with the Google detector group and three managed recipe groups.
 */
package device.snapshot;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
    DeviceModel2.AFW_MANAGED_DEVICE,
    DeviceModel2.AFW_MANAGED_PROFILE,
    DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("supported-features-priority-profile")
public final class SupportedFeaturesPriorityProfileModule extends PriorityProfileFeaturesModule {

}
