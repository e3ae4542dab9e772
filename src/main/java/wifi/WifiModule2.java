/*
 * Guice module "wifi" that binds the profile factory, WifiController and Feature to concrete
 * classes, each shared as a singleton across all injections.
 */
package wifi;

import app.feature.Feature;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.wifi.WifiProfileFactory;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.wifi.WiFiProcessor;

@ManagedModes
@ModuleId(value = "wifi")
public class WifiModule2 extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiProfileFactory.class).to(BaseWifiConfigurationBuilder.class).in(Singleton.class);
        bind(WifiController.class).to(WifiNetworkAdder.class).in(Singleton.class);
        bind(Feature.class).to(WiFiProcessor.class).in(Singleton.class);
    }
}
