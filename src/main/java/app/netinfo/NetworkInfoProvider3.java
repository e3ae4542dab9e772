package app.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.SystemProperties;
import wifi.WifiController;

/**
 * The device's connectivity as the platform reports it: the active network and its type, the
 * Wi-Fi connection (SSID, BSSID, RSSI, frequency), the telephony operator, and the addresses of
 * the network interfaces. Address type 0 is IPv4, 1 is IPv6.
 */
public class NetworkInfoProvider3 implements ConnectivityState {

    public static final int ADDRESS_TYPE_IPV4 = 0;
    public static final int ADDRESS_TYPE_IPV6 = 1;

    private static final Logger LOG = LoggerFactory.getLogger(NetworkInfoProvider3.class);
    private static final String WIFI_INTERFACE = "wlan0";
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private final Context context;
    private final WifiController wifiController;
    private final WifiApController wifiApController;
    private final NetworkTypeDetector networkTypeDetector;
    private final SystemProperties systemProperties;

    @com.google.inject.Inject
    public NetworkInfoProvider3(Context context,
                                WifiController wifiController,
                                WifiApController wifiApController,
                                NetworkTypeDetector networkTypeDetector,
                                SystemProperties systemProperties) {
        this.context = context;
        this.wifiController = wifiController;
        this.wifiApController = wifiApController;
        this.networkTypeDetector = networkTypeDetector;
        this.systemProperties = systemProperties;
    }

    private ConnectivityManager getConnectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private TelephonyManager getTelephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private WifiInfo getWifiInfo() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    private NetworkCapabilities getActiveCapabilities() {
        ConnectivityManager connectivityManager = getConnectivity();
        if (connectivityManager == null) {
            return null;
        }
        Network network = connectivityManager.getActiveNetwork();
        return network == null ? null : connectivityManager.getNetworkCapabilities(network);
    }

    private boolean isActiveTransport(int transport) {
        NetworkCapabilities capabilities = getActiveCapabilities();
        return capabilities != null && capabilities.hasTransport(transport);
    }

    private static String compactMac(String mac) {
        return mac == null ? "" : mac.replace(":", "");
    }

    /** The network operator's name, "" without telephony. */
    @Override
    public String getCarrierName() {
        TelephonyManager telephony = getTelephony();
        String name = telephony == null ? null : telephony.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    @Override
    public String getBluetoothMacAddress() {
        return "";
    }

    /** The device's host name (the "net.hostname" system property), "" when unset. */
    @Override
    public String getHostName() {
        return systemProperties.get("net.hostname", "");
    }

    /** The SIM operator's name, "" without telephony. */
    @Override
    public String getDeviceId() {
        TelephonyManager telephony = getTelephony();
        String name = telephony == null ? null : telephony.getSimOperatorName();
        return name == null ? "" : name;
    }

    /** The BSSID of the connected Wi-Fi access point, "" when not connected. */
    @Override
    public String getSubscriberId() {
        WifiInfo wifiInfo = getWifiInfo();
        String bssid = wifiInfo == null ? null : wifiInfo.getBSSID();
        return bssid == null ? "" : bssid;
    }

    @Override
    public boolean isNetworkAvailable() {
        NetworkCapabilities capabilities = getActiveCapabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiController.isWifiOn();
    }

    @Override
    public boolean isMobileDataEnabled() {
        TelephonyManager telephony = getTelephony();
        try {
            return telephony != null && telephony.isDataEnabled();
        } catch (SecurityException e) {
            LOG.debug("Mobile data state is not readable", e);
            return false;
        }
    }

    @Override
    public boolean isWifiApEnabled() {
        return wifiApController.isWifiApEnabled();
    }

    /** The SIM state's number as text (TelephonyManager.SIM_STATE_*), "0" without telephony. */
    @Override
    public String getSimState() {
        TelephonyManager telephony = getTelephony();
        return String.valueOf(telephony == null ? TelephonyManager.SIM_STATE_UNKNOWN : telephony.getSimState());
    }

    /** The MAC address the Wi-Fi connection reports, without colons. */
    @Override
    public String getOperatorName() {
        WifiInfo wifiInfo = getWifiInfo();
        return wifiInfo == null ? "" : compactMac(wifiInfo.getMacAddress());
    }

    /** The RSSI of the Wi-Fi connection in dBm, 0 when not on Wi-Fi. */
    @Override
    public int getRadioType() {
        WifiInfo wifiInfo = getWifiInfo();
        return wifiInfo == null || !isRoaming() ? 0 : wifiInfo.getRssi();
    }

    /** The IP version of the device's primary address: 4, 6, or 0 when it has none. */
    @Override
    public int getSignalStrength() {
        if (getInetAddress(ADDRESS_TYPE_IPV4) != null) {
            return 4;
        }
        return getInetAddress(ADDRESS_TYPE_IPV6) != null ? 6 : 0;
    }

    /** The Wi-Fi connection's frequency in MHz, 0 when not on Wi-Fi. */
    @Override
    public int getDataState() {
        WifiInfo wifiInfo = getWifiInfo();
        return wifiInfo == null || !isRoaming() ? 0 : wifiInfo.getFrequency();
    }

    /** Whether the active network is Wi-Fi. */
    @Override
    public boolean isRoaming() {
        return isActiveTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** The Wi-Fi hardware address (wlan0), without colons; "" when it cannot be read. */
    @Override
    public String getMacAddress() {
        try {
            NetworkInterface wifi = NetworkInterface.getByName(WIFI_INTERFACE);
            byte[] address = wifi == null ? null : wifi.getHardwareAddress();
            return address == null ? "" : formatHardwareAddress(address, "");
        } catch (SocketException e) {
            LOG.debug("Wi-Fi hardware address is not readable", e);
            return "";
        }
    }

    /** Whether the active network is metered. */
    @Override
    public boolean isVpnActive() {
        ConnectivityManager connectivityManager = getConnectivity();
        return connectivityManager != null && connectivityManager.isActiveNetworkMetered();
    }

    /** The SSID of the connected Wi-Fi network as the platform gives it (quoted), "" when none. */
    @Override
    public String getNetworkName() {
        WifiInfo wifiInfo = getWifiInfo();
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        return ssid == null || UNKNOWN_SSID.equals(ssid) ? "" : ssid;
    }

    /** The active network's interface name, "" when there is none. */
    @Override
    public String getInterfaceName() {
        ConnectivityManager connectivityManager = getConnectivity();
        if (connectivityManager == null) {
            return "";
        }
        LinkProperties properties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
        String name = properties == null ? null : properties.getInterfaceName();
        return name == null ? "" : name;
    }

    /** Whether the active network is a cellular one. */
    @Override
    public boolean isConnected() {
        return isActiveTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * The device's network interfaces, loopback left out; with activeOnly, only those that are up.
     */
    @Override
    public List<NetworkInterfaceInfo> getNetworkList(boolean activeOnly) {
        List<NetworkInterfaceInfo> list = new ArrayList<>();
        for (NetworkInterface networkInterface : getInterfaces()) {
            try {
                if (networkInterface.isLoopback() || (activeOnly && !networkInterface.isUp())) {
                    continue;
                }
            } catch (SocketException e) {
                LOG.debug("Interface {} is not readable", networkInterface.getName(), e);
                continue;
            }
            list.add(toInfo(networkInterface));
        }
        return list;
    }

    /** The interface of that name, null when there is none. */
    @Override
    public NetworkInterfaceInfo getNetworkInfo(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            return networkInterface == null ? null : toInfo(networkInterface);
        } catch (SocketException e) {
            LOG.debug("Interface {} is not readable", name, e);
            return null;
        }
    }

    /** The device's address of that type as text, "" when it has none. */
    @Override
    public String getTypeName(int type) {
        InetAddress address = getInetAddress(type);
        if (address == null) {
            return "";
        }
        String text = address.getHostAddress();
        int scope = text.indexOf('%');
        return scope < 0 ? text : text.substring(0, scope);
    }

    /** The usable addresses of each interface that is up, by interface name. */
    @Override
    public Map<String, Collection<String>> getNetworkMap() {
        Map<String, Collection<String>> map = new LinkedHashMap<>();
        for (NetworkInterfaceInfo info : getNetworkList(true)) {
            List<String> addresses = new ArrayList<>();
            for (InetAddress address : info.getAddresses()) {
                if (isUsableAddress(address, ADDRESS_TYPE_IPV4) || isUsableAddress(address, ADDRESS_TYPE_IPV6)) {
                    addresses.add(address.getHostAddress());
                }
            }
            if (!addresses.isEmpty()) {
                map.put(info.getNetworkInterface().getName(), addresses);
            }
        }
        return map;
    }

    /**
     * The active network's type: TYPE_WIFI, TYPE_ETHERNET, the cellular class the detector gives,
     * TYPE_OTHER, or TYPE_NONE without a network.
     */
    @Override
    public int getConnectionType() {
        NetworkCapabilities capabilities = getActiveCapabilities();
        if (capabilities == null) {
            return TYPE_NONE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return TYPE_WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return TYPE_ETHERNET;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return networkTypeDetector.getNetworkClass();
        }
        return TYPE_OTHER;
    }

    @Override
    public String getVpnIpV4Address() {
        return getVpnAddress(ADDRESS_TYPE_IPV4);
    }

    @Override
    public String getVpnIpV6Address() {
        return getVpnAddress(ADDRESS_TYPE_IPV6);
    }

    /**
     * The first usable address of that type on the links of the VPN networks the platform has,
     * as text, "" when there is none.
     */
    private String getVpnAddress(int addressType) {
        ConnectivityManager connectivityManager = getConnectivity();
        if (connectivityManager == null) {
            return "";
        }
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            LinkProperties properties = connectivityManager.getLinkProperties(network);
            if (capabilities == null || properties == null || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                continue;
            }
            for (LinkAddress linkAddress : properties.getLinkAddresses()) {
                InetAddress address = linkAddress.getAddress();
                if (isUsableAddress(address, addressType)) {
                    String text = address.getHostAddress();
                    int scope = text.indexOf('%');
                    return scope < 0 ? text : text.substring(0, scope);
                }
            }
        }
        return "";
    }

    /** The first usable address of that type on the interfaces that are up, null when none. */
    public InetAddress getInetAddress(int addressType) {
        List<InetAddress> addresses = getLocalInetAddresses(addressType);
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /** The usable addresses of that type on the interfaces that are up. */
    protected List<InetAddress> getLocalInetAddresses(int addressType) {
        List<InetAddress> addresses = new ArrayList<>();
        for (NetworkInterfaceInfo info : getNetworkList(true)) {
            for (InetAddress address : info.getAddresses()) {
                if (isUsableAddress(address, addressType)) {
                    addresses.add(address);
                }
            }
        }
        return addresses;
    }

    /** An address of that type that is neither loopback, link-local nor the wildcard. */
    protected boolean isUsableAddress(InetAddress address, int addressType) {
        if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress()) {
            return false;
        }
        return addressType == ADDRESS_TYPE_IPV6 ? address instanceof Inet6Address : address instanceof Inet4Address;
    }

    private static List<NetworkInterface> getInterfaces() {
        try {
            java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            return interfaces == null ? Collections.<NetworkInterface>emptyList() : Collections.list(interfaces);
        } catch (SocketException e) {
            LOG.warn("Network interfaces are not readable", e);
            return Collections.emptyList();
        }
    }

    private static NetworkInterfaceInfo toInfo(NetworkInterface networkInterface) {
        String hardwareAddress = "";
        boolean physical = false;
        try {
            byte[] address = networkInterface.getHardwareAddress();
            if (address != null) {
                hardwareAddress = formatHardwareAddress(address, ":");
            }
            physical = !networkInterface.isVirtual() && !networkInterface.isLoopback() && address != null;
        } catch (SocketException e) {
            LOG.debug("Interface {} is not readable", networkInterface.getName(), e);
        }
        return new NetworkInterfaceInfo(networkInterface, hardwareAddress, physical,
                Collections.list(networkInterface.getInetAddresses()));
    }

    private static String formatHardwareAddress(byte[] address, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02x", address[i] & 0xff));
        }
        return sb.toString();
    }
}
