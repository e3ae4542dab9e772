/*
 * Contract for reading device connectivity and telephony state: identifiers, Wi-Fi, mobile data,
 * hotspot and VPN status, radio and signal values, and per-interface details as
 * NetworkInterfaceInfo. It also carries integer codes for connection types and states;
 * NetworkChangeReceiver compares getConnectionType against the TYPE_ codes and treats the five
 * cellular ones as one group.
 */
package app.netinfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ConnectivityState {
    String getCarrierName();

    String getBluetoothMacAddress();

    String getHostName();

    String getDeviceId();

    String getSubscriberId();

    boolean isNetworkAvailable();

    boolean isWifiEnabled();

    boolean isMobileDataEnabled();

    boolean isWifiApEnabled();

    String getSimState();

    String getOperatorName();

    int getRadioType();

    int getSignalStrength();

    int getDataState();

    boolean isRoaming();

    String getMacAddress();

    boolean isVpnActive();

    String getNetworkName();

    String getInterfaceName();

    boolean isConnected();

    List<NetworkInterfaceInfo> getNetworkList(boolean includeInactive);

    NetworkInterfaceInfo getNetworkInfo(String name);

    String getTypeName(int type);

    Map<String, Collection<String>> getNetworkMap();

    /**
     * NetworkChangeReceiver matches this result against the TYPE_ constants below, so an
     * implementation is expected to answer with one of them.
     */
    int getConnectionType();

    /** The address the device holds on an active VPN, IPv4; "" without one. */
    String getVpnIpV4Address();

    /** The address the device holds on an active VPN, IPv6; "" without one. */
    String getVpnIpV6Address();

    public static final int TYPE_WIFI = 32;

    public static final int TYPE_ETHERNET = 16;

    public static final int TYPE_CELLULAR = 1048576;

    public static final int TYPE_CELLULAR_2G = 3145731;

    public static final int TYPE_CELLULAR_3G = 130023424;

    public static final int TYPE_CELLULAR_4G = 134217728;

    public static final int TYPE_CELLULAR_5G = 138412032;

    public static final int TYPE_OTHER = 1073741824;

    /**
     * TYPE_NONE and STATE_NONE share the value 0, so the two code families cannot be told apart by
     * value at zero.
     */
    public static final int TYPE_NONE = 0;

    public static final int STATE_NONE = 0;

    public static final int STATE_ACTIVE = 1;
}
