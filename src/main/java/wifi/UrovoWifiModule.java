/*
 * Wi-Fi bindings for the Urovo detector group, each a singleton: BaseWifiConfigurationBuilder
 * builds profiles, so WPA3 types throw; ProxySupportedWifiPolicy is the controller, so startScan
 * starts nothing; WiFiProcessor is the feature.
 */
package wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.feature.Feature;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;
import app.wifi.WifiProfileFactory;

import net.quaritor.mobicontrol.wifi.WiFiProcessor;

@DetectorGroup({Vendor2.UROVO})
@ModuleId("wifi")
public class UrovoWifiModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiProfileFactory.class).to(BaseWifiConfigurationBuilder.class).in(Singleton.class);
        bind(WifiController.class).to(ProxySupportedWifiPolicy.class).in(Singleton.class);
        bind(Feature.class).to(WiFiProcessor.class).in(Singleton.class);
    }
}
