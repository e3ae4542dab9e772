/*
 * From Android R, binds WifiValueSource to a singleton WifiSignalProvider under the id
 * wifi-signal, the id WifiSignalFallbackModule also uses for its null-returning source.
 */
package wifi;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.R)
@ModuleId("wifi-signal")
public final class WifiSignalModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiValueSource.class).to(WifiSignalProvider.class).in(Singleton.class);
    }
}
