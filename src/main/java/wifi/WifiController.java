/*
 * Contract for a Wi-Fi controller covering radio state, scanning, connection state, and adding,
 * updating, prioritizing and removing saved networks by SSID or by network ID. WifiModule2 binds
 * it to WifiNetworkAdder.
 */
package wifi;

import java.util.List;

public interface WifiController {

    boolean isInitialized();

    boolean setAutoJoin(String ssid, boolean autoJoin);

    List<WifiInfo2> getNetworks();

    boolean isWifiOn();

    boolean connect();

    int updatePriority(int networkId, int priority);

    boolean disconnect();

    boolean isEnabled();

    boolean isAllowed(WifiNetworkInfo wifiNetworkInfo);

    Integer getNetworkId(String ssid);

    boolean removeNetworkById(int networkId);

    boolean setWifiEnabled2(boolean enable);

    boolean startScan();

    boolean removeNetworkBySsid(final String ssid);

    boolean setAutoJoinById(int networkId, boolean autoJoin);

    List<WifiNetworkInfo> getProfiles();

    boolean isConnected();

    boolean forgetNetwork(WifiStateProvider network);

    WifiSettingsView getConnectionInfo2();

    WifiSecurityIds getDhcpInfo2();

    String getCurrentSsid();

    WifiStateProvider findNetwork(final String ssid);


    /**
     * AbstractWifiManager's implementations of this and updateNetwork return WifiResultCodes
     * values, with failure when the controller is disabled.
     */
    int addNetwork2(final WifiSettings2 networkData);

    int updateNetwork(final WifiSettings2 networkData, final WifiStateProvider network);
}
