/*
 * Answers device address queries: an IP address checked against the physical interfaces that
 * NetworkInfoProvider3 reports, an empty operator name, and the Bluetooth MAC without separators.
 * getInetAddress joins ConnectivityManager link properties with the inherited interface scan and
 * the inherited isUsableAddress filter, using one address type code for both.
 */
package app.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import com.google.inject.Inject;

import app.featurecontrol.BluetoothAdapterController;
import app.featurecontrol.FeatureControlException;
import app.util2.SystemProperties;

import java.net.InetAddress;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiController;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

/**
 * Provides device addresses, preferring the addresses of the active network
 * over the addresses of the physical network interfaces.
 */
public class DeviceAddressProvider extends NetworkInfoProvider3 {

    /**
     * Placeholder Bluetooth address that is treated as no address, so callers get an empty string
     * instead.
     */
    public static final String EMPTY_BLUETOOTH_MAC = "02:00:00:00:00:00";

    private static final Logger LOG = LoggerFactory.getLogger(DeviceAddressProvider.class);

    private final ConnectivityManager connectivityManager2;
    private final BluetoothAdapterController bluetoothAdapterWrapper;

    @Inject
    public DeviceAddressProvider(Context context,
                                 WifiController wiFiManager,
                                 WifiApController wifiApManager,
                                 ConnectivityManager connectivityManager,
                                 NetworkTypeDetector cellularConnectionInfoHelper,
                                 BluetoothAdapterController bluetoothAdapterWrapper,
                                 SystemProperties systemProperties) {
        super(context, wiFiManager, wifiApManager, cellularConnectionInfoHelper, systemProperties);
        this.connectivityManager2 = connectivityManager;
        this.bluetoothAdapterWrapper = bluetoothAdapterWrapper;
    }

    @Override
    public InetAddress getInetAddress(int addressType) {
        List<InetAddress> physicalAddresses = getLocalInetAddresses(addressType);

        Network activeNetwork = connectivityManager2.getActiveNetwork();
        LinkProperties linkProperties = connectivityManager2.getLinkProperties(activeNetwork);

        if (linkProperties != null) {
            InetAddress address =
                    SequencesKt.firstOrNull(SequencesKt.filter(SequencesKt.map(CollectionsKt.asSequence(linkProperties.getLinkAddresses()), DeviceAddressProvider::extractAddress), address1 -> matchesInterfaceAddress(this, addressType, address1)));
            // When nothing matched, the address is null, which a non-empty physical list never
            // contains, so control falls through to the physical addresses.
            if (physicalAddresses.isEmpty() || CollectionsKt.contains(physicalAddresses, address)) {
                LOG.debug("provide address {} by ActiveNetwork", address);
                return address;
            } else {
                LOG.debug("provide address from physicalAddresses, address {} is of virtual network interfaces", address);
            }
        }

        return CollectionsKt.firstOrNull(physicalAddresses);
    }

    @Override
    public String getOperatorName() {
        return "";
    }

    /**
     * Strips colons, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. A null address, the placeholder,
     * or a controller failure yields an empty string.
     */
    @Override
    public String getBluetoothMacAddress() {
        try {
            String bluetoothAddress = bluetoothAdapterWrapper.getBluetoothAddress();
            if (bluetoothAddress != null && !Objects.equals(bluetoothAddress, EMPTY_BLUETOOTH_MAC)) {
                return StringsKt.replace(bluetoothAddress, ":", "", false);
            }
        } catch (FeatureControlException e) {
            LOG.error("Exception while getting bluetooth mac address ", e);
        }

        return "";
    }

    private static final InetAddress extractAddress(LinkAddress linkAddress) {
        return linkAddress.getAddress();
    }

    /**
     * A null link address throws NullPointerException here rather than reaching isUsableAddress.
     */
    private static final boolean matchesInterfaceAddress(DeviceAddressProvider provider, int addressType, InetAddress inetAddress) {
        Objects.requireNonNull(inetAddress);
        return provider.isUsableAddress(inetAddress, addressType);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final DeviceAddressProvider.Companion Companion
            = new DeviceAddressProvider.Companion();
}
