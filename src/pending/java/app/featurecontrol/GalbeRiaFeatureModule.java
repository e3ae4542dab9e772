/*
 * Feature-control module for the single listed recipe group and detector group. It builds on the
 * BluetoothFeatureModule feature set, adds an NFC feature, GalbeRiaFeature and two Wi-Fi features,
 * and binds MdmService to GalbeRiaService.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.lgfeature.GalbeRiaFeature;
import app.mdmservice.GalbeRiaService;
import app.mdmservice.MdmService;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableNfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiProfilesFeature;

@RecipeGroup(DeviceModel2.LG_MDM1)
@ModuleId("feature-control")
@DetectorGroup(Vendor2.LG)
public class GalbeRiaFeatureModule extends BluetoothFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        // Runs first so the inherited features stay in the set.
        super.addFeatureBindings(binder);

        // This is an ordinary binding made inside the set hook. If another installed module binds
        // MdmService differently, Guice fails to create the injector.
        bind(MdmService.class).to(GalbeRiaService.class);

        binder.addBinding().to(Enterprise40DisableNfcFeature.class);

        binder.addBinding().to(GalbeRiaFeature.class);
        binder.addBinding().to(DisableWifiChangesFeature.class);
        binder.addBinding().to(DisableWifiProfilesFeature.class);
    }
}
