/*
 * Guice module for the Wi-Fi service. It binds WifiController to a singleton WifiNetworkAdder,
 * Feature to a singleton WiFiProcessor, and the profile factory through an overridable hook.
 * configure is final, so subclasses can change only the profile factory binding.
 */
package wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.feature.Feature;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.wifi.WifiProfileFactory;
import net.quaritor.mobicontrol.wifi.WiFiProcessor;

@ManagedModes
@ServiceMarker
@ModuleId("wifi")
public class WifiModule extends AbstractModule {

    @Override
    protected final void configure() {
        bindWifiConfigurator();
        bind(WifiController.class).to(WifiNetworkAdder.class).in(Singleton.class);
        bind(Feature.class).to(WiFiProcessor.class).in(Singleton.class);
    }

    /**
     * Binds the factory for creating {@link android.net.wifi.WifiConfiguration}
     */
    protected void bindWifiConfigurator() {
        // The default factory is EnterpriseCertificateConfigurator, so CA setup takes the
        // single-certificate path; it is shared as a singleton.
        bind(WifiProfileFactory.class).to(EnterpriseCertificateConfigurator.class).in(Singleton.class);
    }
}
