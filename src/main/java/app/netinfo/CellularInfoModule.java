/*
 * Guice module, limited to Android S and later by its version range, that binds
 * NetworkTypeDetector to TelephonyCallbackNetworkType in singleton scope, so every injection point
 * shares one detector instance.
 */
package app.netinfo;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.S)
@ModuleId("cellular-info")
public final class CellularInfoModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(NetworkTypeDetector.class)
                .to(TelephonyCallbackNetworkType.class)
                .in(Singleton.class);
    }
}
