/*
 * For organization-owned managed profiles on Google devices at version 36 or later, keeps every
 * step from OrganizationOwnedProfileModule and appends DisableThreadNetwork.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.DisableThreadNetwork;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = 36)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public final class AfwOrgOwnedFeatureModule extends OrganizationOwnedProfileModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> binder) {
        // super runs first, so the parent's steps come before DisableThreadNetwork in set order.
        super.addFeatureBindings(binder);
        binder.addBinding().to(DisableThreadNetwork.class);
    }
}
