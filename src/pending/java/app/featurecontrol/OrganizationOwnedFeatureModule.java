/*
 * Extends the inherited set of policy steps with two parent-profile restriction steps, for the
 * annotated recipe group and Google detector group, with a minimum version of 34.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.ParentCellularTwoGRestriction;
import devicepolicy2.ParentUltraWidebandRestriction;
import kotlin.jvm.internal.Intrinsics;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = 34)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class OrganizationOwnedFeatureModule extends AfwOrganizationOwnedFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {

        // Fails fast on a null binder, before the superclass or either binding sees it.
        Intrinsics.checkNotNullParameter(binder, "binder");

        // Superclass bindings come first. The parent-profile variants below are added on top as
        // shared singletons.
        super.addFeatureBindings(binder);

        // Each addBinding call contributes one more element to the same PolicyStep set that the
        // superclass filled.
        binder.addBinding().to(ParentCellularTwoGRestriction.class).in(Singleton.class);
        binder.addBinding().to(ParentUltraWidebandRestriction.class).in(Singleton.class);

    }
}
