/*
 * Guice module for the AFW_MANAGED_DEVICE recipe group, API level UPSIDE_DOWN_CAKE and above, and
 * the single listed detector group. It adds the 2G cellular and ultra-wideband restrictions to the
 * PolicyStep set that ManagedDeviceFeatureControlModule builds.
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
import devicepolicy2.CellularTwoGRestriction;
import devicepolicy2.UltraWidebandRestriction;
import kotlin.jvm.internal.Intrinsics;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class FeatureControlModule4 extends ManagedDeviceFeatureControlModule {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        // A null binder is rejected with an exception before any binding is made.
        Intrinsics.checkNotNullParameter(binder, "binder");
        // The superclass bindings are added first, so this module only extends the
        // ManagedDeviceFeatureControlModule set with the two restrictions below.
        super.addFeatureBindings(binder);
        // Singleton scope gives every injection of the set one shared instance of each of the two
        // restrictions.
        binder.addBinding().to(CellularTwoGRestriction.class).in(Singleton.class);
        binder.addBinding().to(UltraWidebandRestriction.class).in(Singleton.class);
    }
}
