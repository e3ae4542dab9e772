/*
 * Guice module "wifi-proxy" that binds WifiProxyManager2 to the logging-only
 * GenericWifiProxyManager as a singleton.
 */
package wifi;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@ManagedModes
@ModuleId(value = "wifi-proxy")
public class WifiProxyModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiProxyManager2.class).to(GenericWifiProxyManager.class).in(Singleton.class);
    }
}
