/*
 * For AFW managed devices at API O or higher on the Google detector, it adds BackupServicesFeature
 * as a singleton step after ManagedDeviceFeatureModule's own feature bindings.
 */
package app.featurecontrol;

import android.os.Build;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.featurecontrol.BackupServicesFeature;

@RecipeGroup(AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class FeatureControlModule2 extends ManagedDeviceFeatureModule {
    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> binder) {
        // Keeps the inherited feature bindings; without this call only the backup step would be
        // added.
        super.addFeatureBindings(binder);
        binder.addBinding().to(BackupServicesFeature.class).in(Singleton.class);
    }
}
