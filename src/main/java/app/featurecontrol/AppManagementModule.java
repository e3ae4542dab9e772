/*
 * Contributes DisableAppManagementFeature as the only policy step under module id
 * disable-app-management, for the PICO_MDM recipe group on Google-detected devices, with
 * AFW_MANAGED_DEVICE listed as its managed mode.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.PICO_MDM)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-app-management")
public final class AppManagementModule extends FeatureSetModule {
    @Override
    public void bindFeatures(final Multibinder<PolicyStep> binder) {
        binder.addBinding().to(DisableAppManagementFeature.class);
    }
}
