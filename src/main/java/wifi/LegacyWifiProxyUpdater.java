/*
 * Applies proxy settings to a Wi-Fi network by SSID through the android.app.enterprise WifiPolicy.
 * For SSIDs in the policy's network list, it writes the proxy flag, host, port and bypass list
 * there and sets auto-join through the WifiController. Any other SSID falls back to
 * applyProfileProxy, which finds the configured network, lets the base class set its proxy and
 * then enables it.
 */
package wifi;

import android.app.enterprise.WifiPolicy;
import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.StringUtils;
import net.quaritor.mobicontrol.wifi.WiFiUtils;
import wifi.proxy.WifiProxyConfigurer;

/**
 * Update WIFI access point proxy settings using Samsung Legacy API.
 */
public class LegacyWifiProxyUpdater extends BaseWifiProxyManager {
    private static final Logger LOG = LoggerFactory.getLogger(LegacyWifiProxyUpdater.class);

    private final WifiPolicy wifiPolicy;
    private final WifiConfigurationFactory profileStore;
    private final WifiController ssidStore;

    @Inject
    public LegacyWifiProxyUpdater(final WifiPolicy wifiPolicy,
                                  final WifiConfigurationFactory profileStore,
                                  final Context context,
                                  final WifiController ssidStore,
                                  final WifiProxyConfigurer proxyConfigurer) {
        super(profileStore, context, proxyConfigurer);

        this.wifiPolicy = wifiPolicy;
        this.profileStore = profileStore;
        this.ssidStore = ssidStore;
    }

    private boolean applyProfileProxy(final String wifiSsid, final ProxySettings3 proxySettings) {
        // Reads the configured networks again on each call, so the lookup sees profiles added
        // since construction; if nothing matches, it returns false without changing anything.
        final List<WifiNetworkInfo> networkInfoList = profileStore.convertConfigurations(wifiManager.getConfiguredNetworks());
        final Optional<WifiNetworkInfo> configurationOptional = WiFiUtils.findBySsid(wifiSsid, networkInfoList);

        LOG.debug("Configuration: {}", configurationOptional);
        if (!configurationOptional.isPresent()) {
            return false;
        }

        super.setWifiProxy(proxySettings, configurationOptional.get());
        // enableNetwork with true also asks Android to disable the other networks, so the device
        // tries to join this one; that result becomes the method's result.
        return wifiManager.enableNetwork(configurationOptional.get().getNetworkId(), true);
    }

    // Checks whether the SSID is in the policy's network list
    private boolean isKnownSsid(final String ssid) {
        final List<String> ssids = wifiPolicy.getNetworkSSIDList();
        if (!Optional.fromNullable(ssids).isPresent()) {
            return false;
        }

        for (String knownSsid : ssids) {
            if (Optional.fromNullable(knownSsid).isPresent() && knownSsid.equals(ssid)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean updateProxyUsingSsid(String ssid, ProxySettings3 proxySettings) {
        // If SSID is not in the policy's network list, update the configured network instead
        if (!this.isKnownSsid(ssid)) {
            return this.applyProfileProxy(ssid, proxySettings);
        }

        boolean result;
        // Each setter runs before it is combined with result, so a failed step does not skip later
        // ones; result stays true only if every step succeeds.
        result = this.wifiPolicy.setNetworkProxyEnabled(ssid, true);
        result = this.wifiPolicy.setNetworkProxyHostName(ssid, proxySettings.getHost()) && result;
        result = this.wifiPolicy.setNetworkProxyPort(ssid, proxySettings.getPort()) && result;

        final String bypassedList = proxySettings.getExclusionList();
        if (StringUtils.isNotEmpty(bypassedList)) {
            // The old bypass list is cleared in both branches, so the new list replaces it, and an
            // empty exclusion list leaves none.
            this.wifiPolicy.clearUrlsFromNetworkProxyBypassList(ssid);
            // The pieces are not trimmed: "a.com,b.com" adds a.com and b.com.
            final String[] urls = bypassedList.split(",");
            for (final String url : urls) {
                result = this.wifiPolicy.addUrlForNetworkProxyBypass(ssid, url) && result;
            }
        } else {
            this.wifiPolicy.clearUrlsFromNetworkProxyBypassList(ssid);
        }

        result = this.ssidStore.setAutoJoin(ssid, true) && result;

        return result;
    }
}
