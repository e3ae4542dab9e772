package device.snapshot;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel;
import app.policy.Vendor;

/**
 * This module only narrows where the parent's PRIORITY_PROFILE_INSTALL binding applies: the listed
 * managed models on devices detected as Google. It adds no bindings of its own.
 */
@RecipeGroup({
    DeviceModel.AFW_MANAGED_DEVICE,
    DeviceModel.AFW_MANAGED_PROFILE,
    DeviceModel.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup(Vendor.GOOGLE)
@ModuleId("supported-features-priority-profile")
public final class SupportedFeaturesPriorityProfileModule extends PriorityProfileFeaturesModule {

}
