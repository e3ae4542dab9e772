/*
 * Guice module for managed profiles on Android P and later that keeps GoogleManagedProfileModule's
 * feature bindings and adds DisablePrintingFeature as a singleton PolicyStep.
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

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class AfwManagedProfileFeatureControlModule extends GoogleManagedProfileModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> multibinder) {
        // Calling super first keeps the parent's steps, and this override only appends to them.
        super.addFeatureBindings(multibinder);

        multibinder.addBinding().to(DisablePrintingFeature.class).in(Singleton.class);
    }
}
