/*
 * Binds WifiValueSource to a singleton NullWifiSignal, whose getters return null. It uses the same
 * wifi-signal id as WifiSignalModule but has no version limit.
 */
package wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Fallback module for Wi-Fi signal value provider.
 */
@ManagedModes
@ModuleId("wifi-signal")
public final class WifiSignalFallbackModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiValueSource.class).to(NullWifiSignal.class).in(Singleton.class);
    }
}
