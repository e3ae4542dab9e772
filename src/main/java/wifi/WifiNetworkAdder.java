/*
 * Adds a network described by WifiSettings2. It builds a WifiConfiguration through the injected
 * profile factory and passes it to WifiManager.addNetwork. On success it sets auto-join and saves
 * the configuration. It returns the new network id, or -2 when Wi-Fi handling is disabled, the
 * security type is unsupported, or the add fails. updateNetwork forgets the old network, then adds
 * the new one, so an updated network gets a new id. Both methods synchronize on the instance.
 */
package wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.Preconditions2;
import app.wifi.WifiProfileFactory;

public class WifiNetworkAdder extends BaseWifiController {
    private static final Logger logger = LoggerFactory.getLogger(WifiNetworkAdder.class);

    private final WifiProfileFactory<WifiConfiguration> configurationBuilder;

    @Inject
    public WifiNetworkAdder(WifiConfigurationFactory networkMapper, Context context,
                            WifiProfileFactory configurationBuilder) {

        super(networkMapper, context);
        this.configurationBuilder = configurationBuilder;
    }

    @Override
    public synchronized int addNetwork2(WifiSettings2 wifiSettings) {
        // -2 is the failure value here; a -1 from addNetwork is also turned into -2 below.
        int networkAdded = -2;
        if (!isEnabled()) {
            return networkAdded;
        }

        final WifiConfiguration wifiConfiguration;

        // UnsupportedSecurityTypeException leaves networkAdded at -2, so control falls into the
        // failure branch; other exceptions propagate to the caller.
        try {
            wifiConfiguration = configurationBuilder.createProfile(wifiSettings);
            Preconditions2.checkNotNull(wifiConfiguration, "wifiConfiguration parameter can't be null.");

            logger.info("Adding network {SSID={}} has {autoConnectEnable={}}", wifiSettings.getSsid(),
                    wifiSettings.isHiddenNetwork());
            networkAdded = getWifiManager().addNetwork(wifiConfiguration);

        } catch (UnsupportedSecurityTypeException ignored) {
        }
        if (networkAdded >= 0) {
            // Auto-join follows the profile's AutoConnect flag (WifiSettings2's hiddenNetwork place, as
            // SamsungWifiAdapter and WifiProfileAdapter read it); the configuration is saved only after a
            // successful add.
            setAutoJoinById(networkAdded, wifiSettings.isHiddenNetwork());
            getWifiManager().saveConfiguration();
        } else {
            logger.error("Failed to add network {}", wifiSettings.getSsid());
            return -2;
        }

        return networkAdded;
    }

    @Override
    public synchronized int updateNetwork(WifiSettings2 wifiSettings, WifiStateProvider wifiStateProvider) {
        // The forget step runs before the add, so if the add fails, the old network stays removed.
        forgetNetwork(wifiStateProvider);
        return addNetwork2(wifiSettings);
    }
}
