/*
 * Module for managed profiles on Android 13 and later that keeps ManagedProfileFeatureModule's
 * steps and adds DisableSharingAdminConfiguredWifiFeature as a singleton step.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.DisableSharingAdminConfiguredWifiFeature;
import kotlin.jvm.internal.Intrinsics;

/**
 * Google module to provide feature control for managed profiles.
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class ManagedProfileFeatureControlModule extends ManagedProfileFeatureModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> featureBinder) {
        Intrinsics.checkNotNullParameter(featureBinder, "binder");
        // The parent's entries go in first, so the Wi-Fi sharing step follows them in the set's
        // iteration order.
        super.addFeatureBindings(featureBinder);
        featureBinder.addBinding().to(DisableSharingAdminConfiguredWifiFeature.class).in(Singleton.class);
    }
}
