/*
 * Applies HTTP proxy settings to a network already saved on the device and can force a reconnect.
 * Callers find the network by network id or by quoted SSID among the WifiManager's configured
 * networks, each wrapped through the WifiConfigurationFactory. setWifiProxy turns the
 * ProxySettings3 into a WifiProxySettingsInfo, lets the injected WifiProxyConfigurer produce the
 * updated WifiConfiguration and saves it with updateNetwork. Lookup misses and AuthException are
 * reported as false rather than thrown.
 */
package wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.syvetro.wificonfiguration.WifiProxySettingsInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.exceptions2.AuthException;
import app.util2.StringUtils;
import wifi.proxy.WifiProxyConfigurer;

public class BaseWifiProxyManager extends BaseWifiProxyConfigurer {
    private static final Logger LOGGER = LoggerFactory.getLogger( BaseWifiProxyManager.class );
    protected final WifiManager wifiManager;
    protected final WifiProxyConfigurer sotiWifiPolicyUnified;
    private final WifiConfigurationFactory configurationFactory;


    @Inject
    public BaseWifiProxyManager( WifiConfigurationFactory configurationFactory, Context context , WifiProxyConfigurer sotiWifiPolicyUnified ) {
        // The WifiManager is obtained once from the system service and shared with subclasses.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.sotiWifiPolicyUnified = sotiWifiPolicyUnified;
        this.configurationFactory = configurationFactory;
    }

     WifiProxySettingsInfo createWifiProxySettingsInfo(final String ssid, final ProxySettings3 proxySettings) {
         final WifiProxySettingsInfo.Builder builder = WifiProxySettingsInfo.builder().setSsid(ssid);
         // A PAC URL takes precedence; host, port and exclusion list are set only when no PAC URL
         // is used.
         if (proxySettings.usesPacUrl()) {
             builder.setPacUrl(proxySettings.getPacUrl());
         } else {
             builder.setHostAndPort(proxySettings.getHost(), proxySettings.getPort()).setExclusionList(proxySettings.getExclusionList());
         }
         return builder.build();
     }

    @Override
    public void reconnect() {
        LOGGER.debug("begin");
        LOGGER.debug("disconnecting");
        // Disconnecting first means the following reconnect starts a fresh association instead of
        // keeping the current one.
        wifiManager.disconnect();

        LOGGER.debug("reconnecting");
        wifiManager.reconnect();

        LOGGER.debug("end");
    }

    protected boolean setWifiProxy(final ProxySettings3 proxySettings, WifiNetworkInfo wifiConfiguration) {
        final WifiProxySettingsInfo proxySettingsInfo = createWifiProxySettingsInfo(wifiConfiguration.getSsid(), proxySettings);
        final WifiConfiguration config;

        try {
            // The cast requires the WifiNetworkInfo to also implement WifiConfigurationProvider,
            // as WifiConfigurationWrapper does; any other implementation throws ClassCastException
            // here.
            config = sotiWifiPolicyUnified.setHttpProxy( (( WifiConfigurationProvider)wifiConfiguration).getConfiguration(), proxySettingsInfo);
        } catch (AuthException e) {
            LOGGER.info("setHttpProxy proxy settings error", e);
            // Authorization failures are logged and reported as false, and updateNetwork is never
            // called.
            return false;
        }

        final int netId = wifiManager.updateNetwork(config);
        LOGGER.debug("updating network with proxy settings: {}", netId);
        // updateNetwork returns -1 when Android rejects the update, so any other id counts as
        // success.
        return netId != -1;
    }

    @Override
    public boolean updateProxyUsingNetworkId(final int netId, WifiSettings2 wifiSettings, final ProxySettings3 proxySettings) {
        LOGGER.debug("- begin - networkId: {}, proxySettings: {}", netId, proxySettings);
        // convertConfigurations turns a null list from getConfiguredNetworks into an empty one, so
        // the lookup finds nothing and this returns false.
        WifiNetworkInfo wifiConfiguration = net.quaritor.mobicontrol.wifi.WiFiUtils.findById(netId, configurationFactory.convertConfigurations(wifiManager.getConfiguredNetworks()));
        if (wifiConfiguration == null) {
            LOGGER.debug("configuration not found");
            return false;
        }
        LOGGER.debug("configuration: {}", wifiConfiguration);
        return setWifiProxy(proxySettings, wifiConfiguration );
    }

    @Override
    public boolean updateProxyUsingSsid(final String accessPointId, final ProxySettings3 proxySettings) {
        LOGGER.debug("begin - accessPointId: {}, proxySettings: {}", accessPointId, proxySettings);
        // The SSID is quoted to match how saved networks store it, so an accessPointId of Office
        // is searched as "Office".
        Optional<WifiNetworkInfo> configurationOptional = net.quaritor.mobicontrol.wifi.WiFiUtils.findBySsid(StringUtils.quote(accessPointId), configurationFactory.convertConfigurations(wifiManager.getConfiguredNetworks()));
        LOGGER.debug("configuration: {}", configurationOptional);
        if (!configurationOptional.isPresent()) {
            return false;
        }
        return setWifiProxy(proxySettings, configurationOptional.get() );
    }

}
