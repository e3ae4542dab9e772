/*
 * Guice module for managed devices in the Google detector group on Android P and later. It builds
 * on FeatureControlModule2's feature bindings, adding five more PolicyStep classes as singletons.
 * It also supplies LocationModeRestriction as the location-mode step.
 */
package app.featurecontrol;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class AfwManagedDeviceFeatureControlModule extends FeatureControlModule2 {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> multibinder) {
        // Keeps whatever steps the parent contributes, and the five below are added alongside them
        // in the same set.
        super.addFeatureBindings(multibinder);

        // Singleton scope gives one shared instance of each of these steps per injector, instead
        // of a new one at every injection.
        multibinder.addBinding().to(DisableDateTimeConfigPolicy.class).in(Singleton.class);
        multibinder.addBinding().to(DisablePrintingFeature.class).in(Singleton.class);
        multibinder.addBinding().to(DisableScreenTimeoutFeature.DeviceRestriction.class).in(Singleton.class);
        multibinder.addBinding().to(DisableAmbientDisplayFeature.class).in(Singleton.class);
        multibinder.addBinding().to(DisableBrightnessConfigurationFeature.DeviceRestriction.class).in(Singleton.class);
    }

    @Override
    protected void bindLocationMode(final Multibinder<PolicyStep> multibinder) {
        // Only LocationModeRestriction is added here, and the parent's version of this hook is not
        // called.
        multibinder.addBinding().to(LocationModeRestriction.class).in(Singleton.class);
    }
}
