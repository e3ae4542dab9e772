/*
 * Contributes a single policy step, AppManagementFeature, to the feature step set for the
 * AFW_MANAGED_DEVICE recipe group on Google-detected devices, under module id
 * disable-app-management.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-app-management")
public final class AfwAppManagementModule extends FeatureSetModule {
    @Override
    public void bindFeatures(final Multibinder<PolicyStep> binder) {
        binder.addBinding().to(AppManagementFeature.class);
    }
}
