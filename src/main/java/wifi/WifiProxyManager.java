/*
 * Applies HTTP proxy settings to saved networks through WifiManager. The network-id route rebuilds
 * a full WifiConfiguration from WifiSettings2, stamps the id on it, and sets the EAP method again.
 * The SSID route finds the existing saved configuration by quoted SSID and edits it in place. Both
 * routes convert ProxySettings3 into a ProxyInfo (PAC, direct, or direct with exclusions), or into
 * null when there is neither a host nor a PAC URL, which clears the proxy. reconnect asks
 * WifiManager to reassociate.
 */
package wifi;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.StringUtils;
import app.wifi.WifiProfileFactory;
import net.quaritor.mobicontrol.wifi.WiFiUtils;

public class WifiProxyManager extends BaseWifiProxyConfigurer {
    private static final Logger logger = LoggerFactory.getLogger(WifiProxyManager.class);

    private final WifiProfileFactory<WifiConfiguration> configurationBuilder;
    private final WifiManager wifiManager;
    private final WifiConfigurationFactory networkMapper;

    @Inject
    public WifiProxyManager(WifiConfigurationFactory networkMapper, Context context,
                            WifiProfileFactory configurationBuilder) {

        this.networkMapper = networkMapper;
        // The system service is looked up once and reused by every call.
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.configurationBuilder = configurationBuilder;
    }

    /**
     * A PAC URL wins over host and port. The exclusion list is split on commas; getExclusionList
     * has already dropped the spaces around them, so "a.com, b.com" yields "a.com" and "b.com".
     */
    private static ProxyInfo createProxyInfo(ProxySettings3 settings) {
        final ProxyInfo proxyInfo;

        if (settings.usesPacUrl()) {
            proxyInfo = ProxyInfo.buildPacProxy(Uri.parse(settings.getPacUrl()));
        } else if (StringUtils.isNullOrEmpty(settings.getExclusionList())) {
            proxyInfo = ProxyInfo.buildDirectProxy(settings.getHost(), settings.getPort());
        } else {
            final String[] exclusionList = settings.getExclusionList().split(",");
            proxyInfo = ProxyInfo.buildDirectProxy(settings.getHost(), settings.getPort(), Arrays.asList(exclusionList));
        }

        return proxyInfo;
    }

    private static void updateWifiConfigurationWithProxySettings(ProxySettings3 settings,
                                                                 WifiConfiguration wifiConfig) {
        //clear proxy settings, in case url is empty
        final ProxyInfo proxyInfo;
        // For example, host "" with no PAC gives null and clears the proxy, while host "p" with
        // port 8080 builds a direct proxy.
        if (StringUtils.isNotEmpty(settings.getHost()) ||
                settings.usesPacUrl()) {

            proxyInfo = createProxyInfo(settings);
        } else {
            proxyInfo = null; // Clear
        }

        wifiConfig.setHttpProxy(proxyInfo);
        logger.debug("[createWifiConfiguration] - updating network with proxy info: {}", proxyInfo);
    }

    @Override
    public void reconnect() {
        logger.debug("- begin");

        wifiManager.reassociate();

        logger.debug("- end");
    }

    @Override
    @SuppressWarnings("IfCanBeSwitch")
    public boolean updateProxyUsingNetworkId(int networkId, WifiSettings2 wifiSettings, ProxySettings3 proxySettings) {
        logger.debug("- begin Update WiFi Proxy for Network Id: {}", networkId);

        // Empty settings are not rejected; they go through the same update as any other settings.
        if (proxySettings.isEmpty()) {
            logger.debug("Clearing Proxy Settings");
        }

        // Only these two values are rejected; any other id, including other negatives, is sent to
        // the platform.
        if (networkId == -1
                || networkId == -2) {
            logger.debug("Network Id is not valid");
            return false;
        }
        // A fresh configuration built from the settings, not the saved one, is sent under this id.
        final WifiConfiguration wifiConfiguration = configurationBuilder.createProfile(wifiSettings);
        wifiConfiguration.networkId = networkId;

        updateWifiConfigurationWithProxySettings(proxySettings, wifiConfiguration);

        // The EAP method is set again only for secured settings, after the proxy has been applied.
        if (wifiSettings.getEapMethod() != WifiSecurityMode.NONE) {
            WifiSecurityMode eapMethod = wifiSettings.getEapMethod();
            logger.debug("Add EAP settings (not retained by all OEMs) for {}", eapMethod.name());
            wifiConfiguration.enterpriseConfig.setEapMethod(eapMethod.getNativeMode());
        }

        // true is returned once the update is attempted, whatever updateNetwork reports; only an
        // invalid id returns false.
        if (wifiManager.updateNetwork(wifiConfiguration) < 0) {
            logger.error("Failed to set wifi proxy");
        }

        logger.debug("- end");
        return true;
    }

    @Override
    public boolean updateProxyUsingSsid(String ssidName, ProxySettings3 proxySettings) {

        logger.debug("Find Network ID from SSID using LOCATION permissions");
        // Saved configurations hold the SSID in quotes, so Office is searched as "Office" in
        // quotes.
        final String ssidWithQuotes = StringUtils.quote(ssidName);
        final Optional<WifiConfigurationProvider> optional = WiFiUtils.findConfigurationBySsid(ssidWithQuotes, networkMapper.convertConfigurations(wifiManager.getConfiguredNetworks()));
        if (!optional.isPresent()) {
            logger.error("Did not find a config for SSID: {}", ssidName);
            return false;
        }

        final WifiConfiguration newWifiConfig = optional.get().getConfiguration();
        updateWifiConfigurationWithProxySettings(proxySettings, newWifiConfig);

        // On this route, a failed platform update returns false.
        if (wifiManager.updateNetwork(newWifiConfig) < 0) {
            logger.error("Failed to set wifi proxy");
            return false;
        }

        logger.debug("- end Find Network ID from SSID");
        return true;
    }
}
