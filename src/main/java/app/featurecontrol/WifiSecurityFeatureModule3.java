/*
 * Service module for the listed recipe groups and detector vendors. It contributes
 * MinimumWifiSecurityFeature to the feature set through BaseBindingModule's configureFeatures
 * hook.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.MinimumWifiSecurityFeature;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ServiceMarker
@RecipeGroup({
        DeviceModel2.GALMERIO_MDM2,
        DeviceModel2.GALMERIO_MDM3
})
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("wifi-security-feature")
public class WifiSecurityFeatureModule3 extends BaseBindingModule {

    @Override
    protected void configureFeatures(Multibinder<PolicyStep> featureSetBinding) {
        // No scope is given here, so each injection of the set builds a new instance unless the
        // class declares a scope itself.
        featureSetBinding.addBinding().to(MinimumWifiSecurityFeature.class);
    }
}
