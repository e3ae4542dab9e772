package wifi;

import android.net.wifi.WifiConfiguration;

import app.wifi.WifiConfigurer;

/**
 * No-op implementation of {@link WifiConfigurer}.
 */
public final class NoOpWifiProfileCustomizer implements WifiConfigurer {
    @Override
    public void configure(WifiSettings2 settings, WifiConfiguration profile) {
        // intentional
        ii.t_2.f(settings, "settings");
        ii.t_2.f(profile, "profile");
    }
}
