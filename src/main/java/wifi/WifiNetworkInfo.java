/*
 * Read-only view of a configured Wi-Fi network, covering identity, security, protocols and key
 * management. LgWifiAdapter reads its network id, SSID and allowed key management when updating or
 * removing networks.
 */
package wifi;

import java.util.BitSet;

public interface WifiNetworkInfo {
    String getSsid();

    int getNetworkId();

    String[] getSecurityProtocols();

    int getPriority();

    String getPreSharedKey();

    boolean isSameNetwork(WifiNetworkInfo other);

    String getBssid();

    String getProxyHost();

    int getStatus();

    BitSet getProtocols();

    int getAuthAlgorithm();

    String[] getGroupCiphers();

    WifiSecurityType getSecurityType();

    String getIdentity2();

    int getStatus3();

    BitSet getAllowedKeyManagement();

    String getAnonymousIdentity2();
}
