/*
 * Feature-control module for the single listed recipe group and detector group. It extends the
 * ConnectivityFeatureModule feature set with GalbeRiaFeature and two Wi-Fi change and profile
 * features.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.lgfeature.GalbeRiaFeature;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiProfilesFeature;

@RecipeGroup(DeviceModel2.LG_MDM2)
@ModuleId("feature-control")
@DetectorGroup(Vendor2.LG)
public class GalbeRia2FeatureModule extends ConnectivityFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        // super runs first so the inherited features stay in the set. The three additions below
        // carry no scope.
        super.addFeatureBindings(binder);
        binder.addBinding().to(GalbeRiaFeature.class);
        binder.addBinding().to(DisableWifiChangesFeature.class);
        binder.addBinding().to(DisableWifiProfilesFeature.class);
    }
}
