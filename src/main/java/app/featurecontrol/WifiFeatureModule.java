/*
 * Adds WifiConfigurationFeature as a singleton policy step for Google managed devices.
 * WifiManagementModule uses the same module id and recipe group, but from API level M and with a
 * different feature.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.featurecontrol.WifiConfigurationFeature;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-management-feature")
public class WifiFeatureModule extends AbstractMultibindingModule {
    @Override
    protected void configureFeatures(Multibinder<PolicyStep> steps) {
        steps.addBinding().to(WifiConfigurationFeature.class).in(Singleton.class);
    }
}
