/*
 * Read-only view of connected networks, with transport checks and bandwidth. The boxed Boolean
 * results may be null; NetworkInfoImpl returns null for LOWPAN and roaming.
 */
package app.netinfo;

import java.util.List;

public interface NetworkInfo2 {
    List<IpAddressInfo> getIpAddressInfos();

    boolean hasWifiTransport();

    Integer getUpstreamBandwidthKbps();

    Boolean hasVpnTransport();

    boolean hasBluetoothTransport();

    boolean hasCellularTransport();

    Integer getDownstreamBandwidthKbps();

    boolean hasEthernetTransport();

    Boolean hasLowpanTransport();
    Boolean isActiveNetwork();
    Boolean isRoaming();
}
