/*
 * Extends FeatureControlModule4's feature set with AssistContentRestriction, DisableNfc and
 * EmbeddedSimsRestriction, each a singleton, for managed devices from API level 35
 * (VANILLA_ICE_CREAM).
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
import devicepolicy2.DisableNfc;
import devicepolicy2.EmbeddedSimsRestriction;

@ModuleId("feature-control")
@VersionRange(min = Build.VERSION_CODES.VANILLA_ICE_CREAM)@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)@DetectorGroup(Vendor2.GOOGLE)public class FeatureControlManagedDeviceModule extends FeatureControlModule4 {
    @Override protected void addFeatureBindings( final Multibinder<PolicyStep> binder) {
        // The parent's elements go in first and these three follow in this order; without the
        // super call, only these three would come from this module.
        super.addFeatureBindings(binder);
        binder.addBinding().to(AssistContentRestriction.class).in(Singleton.class);
        binder.addBinding().to(DisableNfc.class).in(Singleton.class);
        binder.addBinding().to(EmbeddedSimsRestriction.class).in(Singleton.class);
    }
}
