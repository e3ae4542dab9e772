/*
 * Feature-control module for the CoPE work profile from API level P on Google devices. It extends
 * the inherited feature list: the parent's policy steps go in first, then five device-setting
 * features, each as a singleton. The addExtraBindings hook contributes the location configuration
 * policy.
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

/**
 * Configuration for work profile in CoPE mode.
 */
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class CopeProfileModule extends AfwCopeFeatureControlModule {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> steps) {
        // Calling super first keeps every inherited feature in the set; without it only the five
        // steps below would remain.
        super.addFeatureBindings(steps);
        steps.addBinding().to(DisableDateTimeConfigFeature.class).in(Singleton.class);
        steps.addBinding().to(DisableScreenTimeoutFeature.class).in(Singleton.class);
        steps.addBinding().to(DisableBrightnessConfigurationFeature.class).in(Singleton.class);
        steps.addBinding().to(CreateWindowsPolicy.class).in(Singleton.class);
        steps.addBinding().to(DisablePrintingFeature.class).in(Singleton.class);
    }

    @Override
    protected void addExtraBindings(Multibinder<PolicyStep> steps) {
        steps.addBinding().to(LocationConfigPolicy.class).in(Singleton.class);
    }

}
