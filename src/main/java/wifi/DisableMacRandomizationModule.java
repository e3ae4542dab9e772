/*
 * Guice module under the id disable-mac-randomization, the id MacRandomizationDisabledModule also
 * uses. It makes WifiConfigurer a singleton NoOpWifiProfileCustomizer, so profiles pass through
 * unchanged.
 */
package wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.wifi.WifiConfigurer;

/**
 * Module that binds a no-op {@link WifiConfigurer}.
 */
@ManagedModes
@ModuleId("disable-mac-randomization")
public final class DisableMacRandomizationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiConfigurer.class).to(NoOpWifiProfileCustomizer.class).in(Singleton.class);
    }
}
