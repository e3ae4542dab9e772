/*
 * Adapts the platform WifiManager, fetched from the Context in the constructor, to the
 * WifiController interface, and most methods forward one platform call and return its result.
 * Saved profiles come from getConfiguredNetworks, converted by the injected
 * WifiConfigurationFactory. findNetwork searches those profiles by normalized SSID and returns
 * either ProxySettings.of for a complete match or ProxySettings.empty(). setAutoJoin, getNetworkId
 * and removeNetworkBySsid start from that result, forgetNetwork takes one as its argument, and
 * each of them acts only when isWifiEnabled passes on it.
 */
package wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.wifi.WiFiUtils;

import java.util.ArrayList;
import java.util.List;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseWifiController implements WifiController {
    private static final Logger logger = LoggerFactory.getLogger(BaseWifiController.class);
    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Converts the raw configured-network list into WifiNetworkInfo profiles for getProfiles.
     */
    private final WifiConfigurationFactory configuredNetworksSource;

    public BaseWifiController(WifiConfigurationFactory wifiConfigurationFactory, Context context) {
        this.configuredNetworksSource = wifiConfigurationFactory;
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService("wifi");
    }

    /**
     * Deletes the network by id and then saves the configuration, returning 0. It returns -1
     * without touching the platform when WiFiUtils.isComplete rejects the info. The booleans from
     * the removal and the save are not checked, so 0 only means both calls were made.
     */
    private int removeConfiguredNetwork(WifiStateProvider auditEvent) {
        WifiNetworkInfo wifiNetworkInfo = auditEvent.get();
        if (WiFiUtils.isComplete(wifiNetworkInfo)) {
            logger.info("Removing network {SSID={}, netId={}} ..", wifiNetworkInfo.getSsid(), Integer.valueOf(wifiNetworkInfo.getNetworkId()));
            removeNetworkById2(wifiNetworkInfo.getNetworkId());
            isInitialized();
            return 0;
        }
        return -1;
    }

    private static WifiInfo2 wrapScanResult(ScanResult scanResult) {
        return new ScanResultWrapper(scanResult);
    }

    protected WifiManager getWifiManager() {
        return this.wifiManager;
    }

    /**
     * Deletes the network from the platform's configured list, unlike removeNetworkById and
     * removeNetworkBySsid, which call disableNetwork and keep the entry.
     */
    private boolean removeNetworkById2(int networkId) {
        return getWifiManager().removeNetwork(networkId);
    }

    @Override
    public boolean isInitialized() {
        return getWifiManager().saveConfiguration();
    }

    /**
     * Passes autoJoin as enableNetwork's second argument for the saved network matching the SSID.
     * Returns false when findNetwork yields nothing usable.
     */
    @Override
    public boolean setAutoJoin(String ssid, boolean autoJoin) {
        WifiStateProvider network = findNetwork(ssid);
        if (network.isWifiEnabled()) {
            return this.wifiManager.enableNetwork(network.get().getNetworkId(), autoJoin);
        }
        return false;
    }

    @Override
    public List<WifiInfo2> getNetworks() {
        List<ScanResult> scanResults = getWifiManager().getScanResults();
        ArrayList networks = new ArrayList(scanResults.size());
        for (ScanResult scanResult : scanResults) {
            networks.add(wrapScanResult(scanResult));
        }
        return networks;
    }

    @Override
    public boolean isWifiOn() {
        // 3 is the platform's WIFI_STATE_ENABLED value, so transitional states such as enabling or
        // disabling count as off.
        return getWifiManager().getWifiState() == 3;
    }

    @Override
    public boolean connect() {
        return this.wifiManager.reconnect();
    }

    /**
     * Maps an RSSI to a bucket in 0..numLevels-1. For example, with numLevels = 5 the result is always 0 to 4.
     */
    @Override
    public int updatePriority(int rssi, int numLevels) {
        // Signal level clamped to [0, numLevels - 1]
        return Math.max(Math.min(WifiManager.calculateSignalLevel(rssi, numLevels), numLevels - 1), 0);
    }

    @Override
    public boolean disconnect() {
        return getWifiManager().disconnect();
    }

    /**
     * Reports only whether a WifiManager was obtained at construction, not the radio state;
     * findNetwork, forgetNetwork and getCurrentSsid gate on it.
     */
    @Override
    public boolean isEnabled() {
        return getWifiManager() != null;
    }

    /**
     * True only when the profile is complete, the current connection info reports isHidden, and
     * both SSIDs are equal once quotes are ignored.
     */
    @Override
    public boolean isAllowed(WifiNetworkInfo wifiNetworkInfo) {
        WifiSettingsView connectionInfo = getConnectionInfo2();
        if (WiFiUtils.isComplete(wifiNetworkInfo) && connectionInfo.isHidden()) {
            return WiFiUtils.equalsIgnoreQuotes(connectionInfo.getSsid(), wifiNetworkInfo.getSsid());
        }
        return false;
    }

    @Override
    public Integer getNetworkId(String ssid) {
        WifiStateProvider network = findNetwork(ssid);
        if (network.isWifiEnabled()) {
            return network.get().getNetworkId();
        }
        return null;
    }

    @Override
    public boolean removeNetworkById(int networkId) {
        return getWifiManager().disableNetwork(networkId);
    }

    /**
     * The DisableWifi log entry is registered before the platform call, so it is recorded even
     * when setWifiEnabled returns false.
     */
    @Override
    public boolean setWifiEnabled2(boolean enable) {
        LogRegistry.register(new LogEntry("DisableWifi", enable));
        return getWifiManager().setWifiEnabled(enable);
    }

    /**
     * Re-reads and converts the configured networks on each call. A match that fails isComplete
     * gets the same empty result as having no manager.
     */
    @Override
    public WifiStateProvider findNetwork(String ssid) {
        if (isEnabled()) {
            Optional<WifiNetworkInfo> match = WiFiUtils.findBySsid(StringUtils.normalize(ssid), getProfiles());
            if (match.isPresent() && WiFiUtils.isComplete(match.get())) {
                return ProxySettings.of(match.get());
            }
        }
        return ProxySettings.empty();
    }

    @Override
    public boolean startScan() {
        return this.context.getPackageManager().hasSystemFeature("android.hardware.wifi");
    }

    @Override
    public boolean removeNetworkBySsid(String ssid) {
        WifiStateProvider network = findNetwork(ssid);
        if (network.isWifiEnabled()) {
            return this.wifiManager.disableNetwork(network.get().getNetworkId());
        }
        return false;
    }

    @Override
    public boolean setAutoJoinById(int networkId, boolean autoJoin) {
        return getWifiManager().enableNetwork(networkId, autoJoin);
    }

    @Override
    public List<WifiNetworkInfo> getProfiles() {
        return this.configuredNetworksSource.convertConfigurations(getWifiManager().getConfiguredNetworks());
    }

    @Override
    public boolean isConnected() {
        return this.wifiManager.startScan();
    }

    /**
     * Succeeds only when a manager exists, the provider passes isWifiEnabled and
     * removeConfiguredNetwork returns 0; the short-circuit order makes the removal the last step.
     */
    @Override
    public boolean forgetNetwork(WifiStateProvider auditEvent) {
        if (!isEnabled() || !auditEvent.isWifiEnabled() || removeConfiguredNetwork(auditEvent) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public WifiSettingsView getConnectionInfo2() {
        return new WifiInfoWrapper(getWifiManager().getConnectionInfo());
    }

    @Override
    public WifiSecurityIds getDhcpInfo2() {
        return new DhcpInfoAdapter(getWifiManager().getDhcpInfo());
    }

    /**
     * Normalizes the connected SSID through WifiSsidUtils, or returns null when there is no
     * manager or no connection info.
     */
    @Override
    public String getCurrentSsid() {
        if (isEnabled()) {
            WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                return WifiSsidUtils.normalizeSsid(connectionInfo.getSSID());
            }
            return null;
        }
        return null;
    }
}
