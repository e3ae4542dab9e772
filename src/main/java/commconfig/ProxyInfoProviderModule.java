/*
 * Proxy module for Build.VERSION_CODES.M and later that points ProxyProvider at
 * SystemProxyProvider and PacUrlSource at SystemPacUrlSource.
 */
package commconfig;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

import proxy2.PacUrlSource;
import proxy2.ProxyProvider;
import proxy2.SystemPacUrlSource;
import proxy2.SystemProxyProvider;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId(value = "proxy-info-provider")
public class ProxyInfoProviderModule extends DefaultProxyInfoProviderModule {
    /**
     * configure() does not call super, so the parent's ApnProxyProvider and NoPacUrlSource
     * bindings are not installed. Calling super would bind ProxyProvider and PacUrlSource twice,
     * which Guice rejects.
     */
    @Override
    protected void configure() {
        /**
         * On Android M and above use the system proxy provider.
         */
        bind(ProxyProvider.class).to(SystemProxyProvider.class);
        bind(SystemProxyProvider.class).in(Singleton.class);

        bind(PacUrlSource.class).to(SystemPacUrlSource.class).in(Singleton.class);
    }
}
