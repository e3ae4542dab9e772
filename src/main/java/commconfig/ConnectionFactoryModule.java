/*
 * Guice module that binds ProxyTlsSocketFactory by its own class as a singleton, so all injections
 * share one socket factory.
 */
package commconfig;

import com.google.inject.Singleton;

import tunnel.ProxyTlsSocketFactory;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId(value = "connection-factory")
public class ConnectionFactoryModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(ProxyTlsSocketFactory.class).in(Singleton.class);
    }
}
