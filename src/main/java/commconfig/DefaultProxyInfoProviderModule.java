/*
 * Default proxy setup: ProxyProvider resolves to ApnProxyProvider, and PacUrlSource resolves to
 * NoPacUrlSource.
 */
package commconfig;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import proxy2.ApnProxyProvider;
import proxy2.NoPacUrlSource;
import proxy2.PacUrlSource;
import proxy2.ProxyProvider;

/**
 *	Configure default proxy provider
 */
@ManagedModes
@ModuleId(value = "proxy-info-provider")
public class DefaultProxyInfoProviderModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(ProxyProvider.class).to(ApnProxyProvider.class);
        // The link above has no scope, but it delegates to this singleton binding, so
        // ProxyProvider and ApnProxyProvider share one instance.
        bind(ApnProxyProvider.class).in(Singleton.class);

        bind(PacUrlSource.class).to(NoPacUrlSource.class).in(Singleton.class);

    }
}
