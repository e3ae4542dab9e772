/*
 * WifiConfigurer that leaves the profile unchanged; configure only rejects a null settings or
 * profile argument.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import app.wifi.WifiConfigurer;
import kotlin.jvm.internal.Intrinsics;

/**
 * No-op implementation of {@link WifiConfigurer}.
 */
public final class NoOpWifiProfileCustomizer implements WifiConfigurer {
    @Override
    public void configure(WifiSettings2 settings, WifiConfiguration profile) {
        // intentional
        Intrinsics.checkNotNullParameter(settings, "settings");
        Intrinsics.checkNotNullParameter(profile, "profile");
    }
}
