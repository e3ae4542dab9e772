package wifi;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.wifi.WifiConfigurer;

/**
 * This module installs support for disabling mac randomization for Android 13 (SDK 33) and above.
 */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@ModuleId("disable-mac-randomization")
public final class MacRandomizationDisabledModule extends AbstractModule {
    @Override
    protected void configure() {
        // This shares the disable-mac-randomization id with the no-op module, but binds a
        // configurer that makes changes from version 33.
        bind(WifiConfigurer.class).to(MacRandomizationConfigurer.class).in(Singleton.class);
    }
}
