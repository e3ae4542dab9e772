/*
 * Guice module that binds the Wi-Fi configuration factory and reader interfaces to their default
 * implementations. Subclasses can override bindConfigStore to swap only the factory binding.
 */
package wifi;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("wificonfig-factory")
public class WifiConfigModule extends AbstractModule {

    @Override
    protected void configure() {
        bindConfigStore();
        // The reader binding is fixed, while the factory binding goes through the overridable
        // hook.
        bind(WifiConfigurationReader.class).to(WifiConfigReader.class);

    }

    protected void bindConfigStore() {
        bind(WifiConfigurationFactory.class).to(DefaultWifiConfigurationFactory.class);
    }
}
