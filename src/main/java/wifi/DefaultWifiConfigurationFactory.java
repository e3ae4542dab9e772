/*
 * Factory that wraps each WifiConfiguration in a WifiConfigurationWrapper sharing the injected
 * WifiConfigurationReader, which the wrapper uses for values it does not read directly.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

public class DefaultWifiConfigurationFactory extends WifiConfigurationFactory {
    private final WifiConfigurationReader configurationHelper;

    @Inject
    public DefaultWifiConfigurationFactory(WifiConfigurationReader configurationHelper ) {
        this.configurationHelper = configurationHelper;
    }

    @Override
    public WifiNetworkInfo createWrapper(WifiConfiguration configuration ) {
        return new WifiConfigurationWrapper(configuration,configurationHelper);
    }
}
