/*
 * For managed-profile recipes from API level O on, with the GOOGLE detector, under the shared
 * "feature-control" id: keeps the keyguard module's feature bindings and adds unknown-sources and
 * backup-services features as singletons.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.BackupServicesFeature;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.DisableUnknownSourcesFeature;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class GoogleManagedProfileModule extends ManagedProfileKeyguardModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> featureSet) {
        // super runs first so the parent's features stay in the set; without it only these two
        // would be added.
        super.addFeatureBindings(featureSet);
        featureSet.addBinding().to(DisableUnknownSourcesFeature.class).in(Singleton.class);
        featureSet.addBinding().to(BackupServicesFeature.class).in(Singleton.class);
    }
}
