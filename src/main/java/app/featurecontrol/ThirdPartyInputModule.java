/*
 * For AFW managed-device, managed-profile and organization-owned profile groups on Google devices,
 * binds FeatureSpec to InputMethodPolicyImpl, next to the ThirdPartyInputMethodRestriction step
 * added by the FeatureModule base.
 */
package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.InputMethodPolicyImpl;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-third-party-input")
public final class ThirdPartyInputModule extends FeatureModule {
    @Override
    public void bindPolicies() {
        bind(FeatureSpec.class).to(InputMethodPolicyImpl.class);
    }
}
