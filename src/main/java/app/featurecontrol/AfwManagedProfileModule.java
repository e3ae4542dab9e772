/*
 * Extends the managed-profile feature-control bindings with AssistContentRestriction for managed
 * profiles from API level 35 (VANILLA_ICE_CREAM) upward.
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
import devicepolicy2.AssistContentRestriction;

@ModuleId("feature-control")
@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.VANILLA_ICE_CREAM)@DetectorGroup(Vendor2.GOOGLE)public final class AfwManagedProfileModule extends ManagedProfileFeatureControlModule {
    @Override protected void addFeatureBindings( final Multibinder<PolicyStep> binder) {
        // The parent's bindings are added first and this class only appends; without the super
        // call, AssistContentRestriction would be the only element it contributes.
        super.addFeatureBindings(binder);
        binder.addBinding().to(AssistContentRestriction.class).in(Singleton.class);
    }
}
