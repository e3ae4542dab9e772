package wifi;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = 26)
@ModuleId("wificonfig-factory")
public final class WifiConfigFactoryModule extends WifiConfigModule {
    @Override
    protected void bindConfigStore() {
        // Every wrapper created afterwards reads proxy fields through ProxyConfiguration.
        bind(WifiConfigurationFactory.class).to(WifiConfigurationTranslator.class);
    }
}
