/*
 * Binds SystemFeature to CrossProfileSharingPolicy for the three managed-profile recipe models, so
 * anything injecting SystemFeature in those setups receives that policy.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.CrossProfileSharingPolicy;

@ModuleId("allow-cross-profile-sharing")
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup(Vendor2.GOOGLE)
public final class CrossProfileSharingModule extends AbstractModule {
    @Override protected void configure() {
        // A plain binding with no scope; it does not touch the FeatureSetBinding set.
        bind(SystemFeature.class).to(CrossProfileSharingPolicy.class);
    }
}
