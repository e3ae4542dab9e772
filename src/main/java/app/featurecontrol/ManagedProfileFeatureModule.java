/*
 * Managed-profile feature module for API level Q and later, with the same detector and module id;
 * it adds UnknownSourcesFeature as a singleton on top of the bindings from
 * AfwManagedProfileFeatureControlModule.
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

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class ManagedProfileFeatureModule extends AfwManagedProfileFeatureControlModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> featureSet) {
        super.addFeatureBindings(featureSet);
        featureSet.addBinding().to(UnknownSourcesFeature.class).in(Singleton.class);
    }

}
