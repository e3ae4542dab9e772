package net.quaritor.ssl;

import com.google.inject.Singleton;

import trust.TlsTrustManagerProvider;
import trust.StrategyTrustManagerFactory;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = 29)
@ModuleId("ssl-module")
public class Ssl100Module extends SslModule {
    @Override
    protected void bindTrustManagerProvider() {
        bind(TlsTrustManagerProvider.class).to(StrategyTrustManagerFactory.class).in(Singleton.class);
    }
}
