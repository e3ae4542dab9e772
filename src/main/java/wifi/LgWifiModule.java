/*
 * Guice module for the listed LG MDM device models that binds the LG profile builder as the Wi-Fi
 * profile factory and LgWifiAdapter as the Wi-Fi controller, both as singletons, so one adapter
 * instance serves every injection point of WifiController.
 */
package wifi;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.wifi.LgWifiProfileBuilder;
import app.wifi.WifiProfileFactory;

import javax.inject.Singleton;

@ModuleId("wifi")
@DetectorGroup(Vendor2.LG)
@RecipeGroup({
        DeviceModel2.LG_MDM1,
        DeviceModel2.LG_MDM2,
        DeviceModel2.LG_MDM23,
        DeviceModel2.LG_MDM31,
        DeviceModel2.LG_MDM621
})
public class LgWifiModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(WifiProfileFactory.class).to(LgWifiProfileBuilder.class).in(Singleton.class);
        bind(WifiController.class).to(LgWifiAdapter.class).in(Singleton.class);
    }
}
