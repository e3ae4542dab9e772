/*
 * Variant of SslModule for Android Q and later, per its VersionRange, with the same module id. It
 * overrides only the trust manager hook, mapping TlsTrustManagerProvider to
 * StrategyTrustManagerFactory as a singleton.
 */
package net.quaritor.ssl;

import android.os.Build;

import com.google.inject.Singleton;

import trust.TlsTrustManagerProvider;
import trust.StrategyTrustManagerFactory;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.Q)
@ModuleId("ssl-module")
public class Ssl100Module extends SslModule {
    @Override
    protected void bindTrustManagerProvider() {
        bind(TlsTrustManagerProvider.class).to(StrategyTrustManagerFactory.class).in(Singleton.class);
    }
}
