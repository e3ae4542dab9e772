/*
 * Reports the VPN's IPv4 and IPv6 addresses from the connectivity state. getValue pairs both
 * addresses in a VpnAddresses holder. add writes each non-empty address under VPN_IP or VPN_IPV6.
 * getKeys lists those two keys, since the item's name VPN_IPV4_IPV6 is not itself stored. The item
 * also takes part in partial snapshots.
 */
package device.snapshot;

import com.google.common.base.Optional;

import java.util.Set;

import javax.inject.Inject;

import app.netinfo.ConnectivityState;
import app.util2.KeyValueStore;
import collections.CollectionUtils;

public final class VpnAddressItem extends SnapshotItem implements NamedValueProvider<VpnAddressItem.VpnAddresses> {
    public static final Companion Companion = new Companion();
    private static final String VPN_NAME_KEY = "VPN_IPV4_IPV6";
    private final ConnectivityState networkInfo;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Immutable pair holding the two addresses exactly as the connectivity state returned them.
     */
    public static final class VpnAddresses {
        private final String ipV4Address;
        private final String ipV6Address;

        public VpnAddresses(String ipV4Address, String ipV6Address) {
            this.ipV4Address = ipV4Address;
            this.ipV6Address = ipV6Address;
        }

        public final String getIpV4Address() {
            return this.ipV4Address;
        }

        public final String getIpV6Address() {
            return this.ipV6Address;
        }
    }

    @Inject
    public VpnAddressItem(ConnectivityState networkInfo) {
        this.networkInfo = networkInfo;
    }

    public final ConnectivityState getNetworkInfo() {
        return this.networkInfo;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public void add(KeyValueStore items) {
        // Each address is written on its own: an empty IPv4 with a set IPv6 yields only VPN_IPV6.
        VpnAddresses vpnAndAddresses = getValue().orNull();
        if (vpnAndAddresses != null) {
            // An empty string means there is no address of that family, and its key is left out.
            if (vpnAndAddresses.getIpV4Address().length() > 0) {
                items.putString("VPN_IP", vpnAndAddresses.getIpV4Address());
            }
            if (vpnAndAddresses.getIpV6Address().length() > 0) {
                items.putString("VPN_IPV6", vpnAndAddresses.getIpV6Address());
            }
        }
    }

    @Override
    public Set<String> getKeys() {
        // Returns keys instead of the name, because this one item can write up to two entries.
        return CollectionUtils.asSet(new String[]{"VPN_IP", "VPN_IPV6"});
    }

    @Override
    public Optional<VpnAddresses> getValue() {
        String vpnIpV4Address = this.networkInfo.getVpnIpV4Address();
        String vpnIpV6Address = this.networkInfo.getVpnIpV6Address();
        return Optional.of(new VpnAddresses(vpnIpV4Address, vpnIpV6Address));
    }

    @Override
    public String getName() {
        return VPN_NAME_KEY;
    }
}
