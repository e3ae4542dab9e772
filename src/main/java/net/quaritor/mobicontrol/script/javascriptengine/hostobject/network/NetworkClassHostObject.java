/*
 * Presents one network snapshot to JavaScript as a Network object. Transport flags and bandwidth
 * come straight from the wrapped NetworkInfo2. The IP address list is a prebuilt array that is
 * converted to a native array when read. Signal strength is chosen from the transport flags and
 * the shared signal helper. Equality and hashing use only the network info, so the address array
 * and helper play no part in them.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.network;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular.SignalStrengthHelper;

import app.netinfo.NetworkInfo2;

public class NetworkClassHostObject extends BaseClassHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "Network";
    private final NetworkInfo2 networkConnectivityInfo;
    /**
     * Null when the source gave no address list, which keeps it distinct from an empty array so
     * script can tell the two cases apart.
     */
    private final IpAddressHostObject[] ipAddressHostObjects;
    private final SignalStrengthHelper signalStrengthHelper;

    // Instances are created by NetworkClassHostObjectFactory, not from JavaScript.
    NetworkClassHostObject(
        NetworkInfo2 networkConnectivityInfo,
        IpAddressHostObject[] ipAddressHostObjects,
        SignalStrengthHelper signalStrengthHelper) {
        super(JAVASCRIPT_CLASS_NAME);
        this.networkConnectivityInfo = networkConnectivityInfo;
        this.ipAddressHostObjects = ipAddressHostObjects;
        this.signalStrengthHelper = signalStrengthHelper;
    }

    // This constructor must never be called from the JavaScript.
    @JavaScriptConstructor(hidden = true)
    public NetworkClassHostObject() {
        super(JAVASCRIPT_CLASS_NAME);
        throw new IllegalStateException("This hidden constructor should never be called");
    }

    private NetworkInfo2 getNetworkConnectivityInfo() {
        return networkConnectivityInfo;
    }

    @Override
    public boolean equals(Object other) {
        // Same rule as in IpAddressHostObject: exact class match, then comparison of the wrapped
        // network info only.
        return  other != null && other.getClass() == this.getClass()
            && this.getNetworkConnectivityInfo().equals(((NetworkClassHostObject)other)
            .getNetworkConnectivityInfo());
    }

    @JavaScriptGetter("downstreamBandwidthKbps")
    public Integer getDownstreamBandwidthKbps() {
        return getNetworkConnectivityInfo().getDownstreamBandwidthKbps();
    }

    @JavaScriptGetter("ipAddresses")
    public NativeArrayHostObject<IpAddressHostObject> getIpAddresses() {
        // A missing list stays null in script instead of turning into an empty array; otherwise
        // the stored array is converted on each read.
        if (ipAddressHostObjects == null) {
            return null;
        }
        return createNativeArray(ipAddressHostObjects);
    }

    @JavaScriptGetter("signalStrength")
    public Double getSignalStrength() {
        // Checks run in a fixed order and the first true flag wins: ethernet counts as full
        // strength 1.0, then cellular, then WiFi. For example, a network flagged both cellular and
        // WiFi reports the cellular value. Boolean.TRUE.equals treats a null flag as false instead
        // of failing on unboxing.
        if (Boolean.TRUE.equals(hasEthernetTransport())) {
            return 1.0;
        }
        if (Boolean.TRUE.equals(hasCellularTransport())) {
            return signalStrengthHelper.getCellularSignalStrength();
        }
        if (Boolean.TRUE.equals(hasWiFiTransport())) {
            return signalStrengthHelper.getWifiSignalStrength();
        }
        // No signal info for Bluetooth, VPN, LoWPAN or other type of transport
        return null;
    }

    @JavaScriptGetter("upstreamBandwidthKbps")
    public Integer getUpstreamBandwidthKbps() {
        return getNetworkConnectivityInfo().getUpstreamBandwidthKbps();
    }

    @JavaScriptGetter("hasBluetoothTransport")
    public Boolean hasBluetoothTransport() {
        return getNetworkConnectivityInfo().hasBluetoothTransport();
    }

    @JavaScriptGetter("hasCellularTransport")
    public Boolean hasCellularTransport() {
        return getNetworkConnectivityInfo().hasCellularTransport();
    }

    @JavaScriptGetter("hasEthernetTransport")
    public Boolean hasEthernetTransport() {
        return getNetworkConnectivityInfo().hasEthernetTransport();
    }

    @JavaScriptGetter("hasLoWpanTransport")
    public Boolean hasLoWpanTransport() {
        // Script name spells it LoWpan; the info method spells it Lowpan.
        return getNetworkConnectivityInfo().hasLowpanTransport();
    }

    @JavaScriptGetter("hasVpnTransport")
    public Boolean hasVpnTransport() {
        return getNetworkConnectivityInfo().hasVpnTransport();
    }

    @JavaScriptGetter("hasWiFiAwareTransport")
    public Boolean hasWiFiAwareTransport() {
        return getNetworkConnectivityInfo().isRoaming();
    }

    @JavaScriptGetter("hasWiFiTransport")
    public Boolean hasWiFiTransport() {
        return getNetworkConnectivityInfo().hasWifiTransport();
    }

    @Override
    public int hashCode() {
        // Only the network info feeds the hash, matching equals.
        return networkConnectivityInfo.hashCode();
    }

    @JavaScriptGetter("isMetered")
    public Boolean isMetered() {
        return getNetworkConnectivityInfo().isActiveNetwork();
    }
}
