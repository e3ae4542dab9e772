/*
 * Guice module that keeps every feature binding of CopeProfileModule and adds
 * UnknownSourcesFeature to the PolicyStep set. It is tagged for the AFW_COPE_MANAGED_PROFILE
 * recipe group, API level Q and above, and the single listed detector group.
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

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class AfwCopeManagedProfileModule extends CopeProfileModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        // Calling super first keeps the inherited steps in the set.
        super.addFeatureBindings(binder);
        // Singleton scope makes every injection of the set share one UnknownSourcesFeature
        // instance.
        binder.addBinding().to(UnknownSourcesFeature.class).in(Singleton.class);
    }
}
