/*
 * A WifiConfigurationFactory that wraps WifiConfiguration objects in ProxyConfiguration, sharing
 * the injected WifiConfigurationReader.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

public final class WifiConfigurationTranslator extends WifiConfigurationFactory {

    private final WifiConfigurationReader configurationAccessor;

    @Inject
    public WifiConfigurationTranslator(WifiConfigurationReader configurationAccessor) {
        this.configurationAccessor = configurationAccessor;
    }

    /**
     * Creates a new wrapper on each call; nothing is cached.
     */
    @Override
    public WifiNetworkInfo createWrapper(WifiConfiguration configurations) {
        return new ProxyConfiguration(configurations, configurationAccessor);
    }
}
