/*
 * Extends OrganizationOwnedFeatureModule's feature set with four singleton PolicySteps for
 * organization-owned managed profiles from API level 35, the level that
 * Build.VERSION_CODES.VANILLA_ICE_CREAM names in the sibling modules.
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
import devicepolicy2.AssistContentRestriction;
import devicepolicy2.DisableAddPrivateProfile;
import devicepolicy2.DisableEmbeddedSims;
import devicepolicy2.DisableNfcParentProfile;

@ModuleId("feature-control")
@VersionRange(min = 35)@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)@DetectorGroup(Vendor2.GOOGLE)public class OrganizationOwnedProfileModule extends OrganizationOwnedFeatureModule {
    @Override protected void addFeatureBindings( final Multibinder<PolicyStep> binder) {
        // Calling super first keeps the parent's elements in the set; Singleton scope on each
        // added step means every injection of the set sees the same four instances.
        super.addFeatureBindings(binder);
        binder.addBinding().to(DisableAddPrivateProfile.class).in(Singleton.class);
        binder.addBinding().to(AssistContentRestriction.class).in(Singleton.class);
        binder.addBinding().to(DisableNfcParentProfile.class).in(Singleton.class);
        binder.addBinding().to(DisableEmbeddedSims.class).in(Singleton.class);
    }
}
