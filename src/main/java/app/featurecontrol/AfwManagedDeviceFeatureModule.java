/*
 * Extends the managed-device feature-control set for AFW_MANAGED_DEVICE on Google-detected devices
 * at version 36 or later, adding DisableThreadNetwork to the inherited steps.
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

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = 36)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public final class AfwManagedDeviceFeatureModule extends FeatureControlManagedDeviceModule {
    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> binder) {
        // Calling super first keeps every parent step and places DisableThreadNetwork after them
        // in set order. Unlike the parent's steps, this one gets no scope here.
        super.addFeatureBindings(binder);
        binder.addBinding().to(DisableThreadNetwork.class);
    }
}
