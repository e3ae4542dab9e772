/*
 * Writes an HTTP proxy onto an existing Wi-Fi network identified by its network id.
 * updateProxyUsingNetworkId() rejects two reserved ids and builds a new WifiConfiguration carrying
 * only that id and the proxy. It submits that configuration through the inherited wifiManager and
 * treats a negative result as failure. The proxy comes from a PAC URL, a host and port, or a host
 * and port with a comma-separated exclusion list. Settings with neither a host nor a PAC URL set a
 * null proxy.
 */
package net.quaritor.mobicontrol.wifi.ap;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import wifi.proxy.WifiProxyConfigurer;

import app.util2.StringUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiConfigurationFactory;
import wifi.BaseWifiProxyManager;
import wifi.ProxySettings3;
import wifi.WifiSettings2;

public class Plus80WifiProxyManager extends BaseWifiProxyManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Plus80WifiProxyManager.class);

    @Inject
    public Plus80WifiProxyManager(WifiConfigurationFactory wifiConfigurationFactory, Context context, WifiProxyConfigurer wifiProxyConfigurer) {
        super(wifiConfigurationFactory, context, wifiProxyConfigurer);
    }

    private static ProxyInfo createProxyInfo(ProxySettings3 proxySetting) {
        ProxyInfo proxyInfo;

        // A PAC URL takes precedence: host, port and exclusion list are ignored when usesPacUrl()
        // is true.
        if (proxySetting.usesPacUrl()) {
            LOGGER.debug("Build Direct Proxy with PacUrl");
            proxyInfo = ProxyInfo.buildPacProxy(Uri.parse(proxySetting.getPacUrl()));
        } else if (StringUtils.isNullOrEmpty(proxySetting.getExclusionList())) {
            LOGGER.debug("Build Direct Proxy with host and port");
            proxyInfo = ProxyInfo.buildDirectProxy(proxySetting.getHost(), proxySetting.getPort());
        } else {
            LOGGER.debug("Build Direct Proxy");
            // The exclusion list is split on commas with no trimming, so "a.com,b.com" gives
            // ["a.com", "b.com"] while "a.com, b.com" keeps the leading space in " b.com".
            proxyInfo = ProxyInfo.buildDirectProxy(proxySetting.getHost(), proxySetting.getPort(), Arrays.asList(proxySetting.getExclusionList().split(",")));
        }

        return proxyInfo;
    }

    private static void updateWifiConfigurationWithProxySettings(ProxySettings3 proxySetting, WifiConfiguration config) {
        LOGGER.debug("updateWifiConfigurationWithProxySettings proxySetting: {}, wifiConfig: {}", proxySetting, config);
        // Stays null unless there is a host or a PAC URL, and a null proxy is what gets set on the
        // configuration.
        ProxyInfo proxyInfo = null;
        if (StringUtils.isNotEmpty(proxySetting.getHost()) || proxySetting.usesPacUrl()) {
            proxyInfo = createProxyInfo(proxySetting);
        }
        config.setHttpProxy(proxyInfo);
        LOGGER.debug("Updating network with proxy info: {}", proxyInfo);
    }

    @Override
    public boolean updateProxyUsingNetworkId(int networkId, WifiSettings2 wifiSettings, ProxySettings3 proxySettings) {
        LOGGER.debug("- begin Update WiFi Proxy for Network Id: {}", networkId);

        // Only logged; an empty setting does not return early and goes on to the update below.
        if (proxySettings.isEmpty()) {
            LOGGER.debug("Clearing Proxy Settings");
        }

        // With Android's INVALID_NETWORK_ID of -1, this rejects -1 and -2 before anything is sent
        // to WifiManager.
        if (networkId == WifiConfiguration.INVALID_NETWORK_ID || networkId == WifiConfiguration.INVALID_NETWORK_ID - 1) {
            LOGGER.debug("Network Id is not valid");
            return false;
        }

        // Only networkId and the proxy are set on this object before it is passed to
        // updateNetwork().
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.networkId = networkId;
        updateWifiConfigurationWithProxySettings(proxySettings, wifiConfiguration);

        int result = wifiManager.updateNetwork(wifiConfiguration);
        // WifiManager.updateNetwork() returns a negative value on failure, which is logged and
        // turned into false.
        if (result < 0) {
            LOGGER.error("Failed to set wifi proxy. result: {}", result);
            return false;
        }
        LOGGER.debug("Successfully updated WiFi Proxy with Network ID");
        return true;
    }
}
