/*
 * Applies proxy settings for a network by building WifiProxySettingsInfo from the network's SSID
 * and the given ProxySettings3, then passing it to WifiServiceProxy.setGlobalProxy.
 */
package wifi;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.syvetro.wificonfiguration.WifiProxySettingsInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.exceptions2.AuthException;
import wifi.proxy.WifiProxyConfigurer;
import wifi.proxy.WifiServiceProxy;

public class ProxySettingsHandler extends BaseWifiProxyManager {

    private static final Logger logger = LoggerFactory.getLogger(ProxySettingsHandler.class);

    private final WifiServiceProxy proxySettingsManager;

    @Inject
    public ProxySettingsHandler(WifiConfigurationFactory configurationFactory, Context context
            , WifiServiceProxy proxySettingsManager, WifiProxyConfigurer proxyConfigurer) {
        super(configurationFactory, context, proxyConfigurer);
        this.proxySettingsManager = proxySettingsManager;
    }

    /**
     * Returns false only when an AuthException is thrown, after logging it; other runtime
     * exceptions reach the caller. The SSID is the only value taken from network.
     */
    @Override
    protected boolean setWifiProxy(ProxySettings3 proxySettings, WifiNetworkInfo network) {
        try {
            WifiProxySettingsInfo proxySettingsInfo = createWifiProxySettingsInfo(network.getSsid(), proxySettings);
            proxySettingsManager.setGlobalProxy(proxySettingsInfo);
        } catch (AuthException exception) {
            logger.error("Exception", exception);
            return false;
        }
        return true;
    }
}
