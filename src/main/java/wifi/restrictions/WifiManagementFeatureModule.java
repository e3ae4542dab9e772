/*
 * Guice module that adds WifiManagementFeature to the PolicyStep set annotated with
 * FeatureSetBinding. Its annotations give it priority 10 and limit it to Android R or earlier, the
 * listed SAMSUNG_MDM recipes, the AFW_MANAGED_DEVICE mode and the Google detector group.
 */
package wifi.restrictions;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.PolicyStep;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@ModulePriority(10)
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@VersionRange(max = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-management-feature")
public class WifiManagementFeatureModule extends AbstractModule {

    @Override
    protected void configure() {
        // Multibinder adds one element to the shared set rather than replacing the set, so other
        // modules can contribute steps under the same key.
        Multibinder.newSetBinder(this.binder(), PolicyStep.class, FeatureSetBinding.class).addBinding().to(WifiManagementFeature.class);
    }
}
