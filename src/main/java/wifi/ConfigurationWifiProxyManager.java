/*
 * Proxy manager variant that does not pass the full stored configuration to the proxy configurer.
 * setWifiProxy builds a fresh WifiConfiguration that carries only the found network's id, wraps it
 * and hands it to the base logic, so updateNetwork still targets the same saved network.
 */
package wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.proxy.WifiProxyConfigurer;

public class ConfigurationWifiProxyManager extends BaseWifiProxyManager {
    private static final Logger LOGGER = LoggerFactory.getLogger( ConfigurationWifiProxyManager.class );
    /**
     * Kept here because the base class field of the same name is private.
     */
    private final WifiConfigurationFactory configurationFactory;

    @Inject
    public ConfigurationWifiProxyManager( WifiConfigurationFactory configurationFactory , Context context, WifiProxyConfigurer wifiProxyConfigurer ) {
        super(configurationFactory,context,wifiProxyConfigurer);
        this.configurationFactory = configurationFactory;
    }

    @Override
    protected boolean setWifiProxy(ProxySettings3 proxySettings , WifiNetworkInfo wifiConfiguration ) {
        LOGGER.debug("Call");
        final WifiConfiguration configuration =new WifiConfiguration();
        configuration.networkId = wifiConfiguration.getNetworkId();
        return super.setWifiProxy(proxySettings, configurationFactory.createWrapper(configuration));
    }
}
