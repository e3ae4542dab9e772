/*
 * Guice module for Google devices in AFW managed modes that binds the Wi-Fi controller, the
 * WiFiProcessor feature and the set_secondary_certs script command as singletons. The
 * WifiProfileFactory binding sits apart in bindDefaultFactory, so version-specific subclasses can
 * swap BaseWifiConfigurationBuilder for another builder and keep every other binding.
 */
package wifi;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.wifi.WiFiProcessor;

import app.feature.Feature;
import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.wifi.WifiProfileFactory;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi")
public class WifiModuleBase extends BaseBindingsModule {
    @Override
    protected void configure() {
        bindDefaultFactory();
        bind(WifiController.class).to(WifiNetworkAdder.class).in(Singleton.class);
        bind(Feature.class).to(WiFiProcessor.class).in(Singleton.class);
        getScriptCommandBinder()
                .addBinding(SecondaryCertsCommand.COMMAND_NAME)
                .to(SecondaryCertsCommand.class)
                .in(Singleton.class);
    }

    // Called first from configure; an override that does not call super must bind
    // WifiProfileFactory itself.
    protected void bindDefaultFactory() {
        bind(WifiProfileFactory.class).to(BaseWifiConfigurationBuilder.class).in(Singleton.class);
    }
}
