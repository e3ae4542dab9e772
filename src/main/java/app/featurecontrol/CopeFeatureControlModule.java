/*
 * Adds RoamingDataRestriction and PlayIntegrityAttestationPolicy as singletons to the
 * FeatureSetBinding set, after FeatureControlModule6 has configured, for the COPE managed-device
 * recipe from API level 26 (O).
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
import devicepolicy2.RoamingDataRestriction;

@ModuleId("feature-control")
@VersionRange(min = Build.VERSION_CODES.O)@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)@DetectorGroup(Vendor2.GOOGLE)public class CopeFeatureControlModule extends FeatureControlModule6 {
    protected void bindFeatures( final Multibinder<PolicyStep> binder) {
        binder.addBinding().to(RoamingDataRestriction.class).in(Singleton.class);

        binder.addBinding().to(PlayIntegrityAttestationPolicy.class).in(Singleton.class);
    }

    @Override protected void configure() {
        // The parent configuration runs first; the two elements then go in through a new set
        // binder under the same key, which Guice merges into one set.
        super.configure();
        bindFeatures(Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class));
    }
}
