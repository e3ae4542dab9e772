/*
 * Snapshot of the capabilities of connected networks together with their IP address infos. Each
 * transport check is true when any captured network has that transport. The bandwidth getters
 * report the minimum across networks and fall back to Integer.MAX_VALUE when no network was
 * captured. LOWPAN and roaming return null here, and subclasses such as NetworkInfoV27 can
 * override them.
 */
package app.netinfo;

import android.net.NetworkCapabilities;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;

public class NetworkInfoImpl implements NetworkInfo2 {

    private final List<NetworkCapabilities> capabilities;

    /**
     * Boxed flag stored as passed, so it may be null; it is left out of equals and hashCode.
     */
    private final Boolean activeNetwork;

    private final List<IpAddressInfo> ipAddressInfos;

    public NetworkInfoImpl(
            List<NetworkCapabilities> networkCapabilities,
            Boolean activeNetwork,
            List<? extends IpAddressInfo> networkIpAddressInfos
    ) {
        this.activeNetwork = activeNetwork;
        // Kotlin toList copies both lists, so later changes to the caller's lists do not alter
        // this snapshot.
        this.capabilities = CollectionsKt.toList(networkCapabilities);
        this.ipAddressInfos = CollectionsKt.toList(networkIpAddressInfos);
    }

    @Override
    public boolean hasBluetoothTransport() {
        return hasTransport2(NetworkCapabilities.TRANSPORT_BLUETOOTH);
    }

    @Override
    public Boolean hasLowpanTransport() {
        return null;
    }

    @Override
    public List<IpAddressInfo> getIpAddressInfos() {
        return this.ipAddressInfos;
    }

    @Override
    public Boolean isActiveNetwork() {
        return this.activeNetwork;
    }

    @Override
    public Boolean hasVpnTransport() {
        return hasTransport2(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * Equal when the class matches and the capabilities and IP infos are equal. activeNetwork is
     * ignored, so two snapshots that differ only in it compare equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a parent instance
        // holding the same data.
        if (obj != null && Objects.equals(this.getClass(), obj.getClass())) {
            NetworkInfoImpl other = (NetworkInfoImpl) obj;
            if (Objects.equals(this.capabilities, other.capabilities) && Objects.equals(
                    this.getIpAddressInfos(),
                    other.getIpAddressInfos()
            )) {
                return true;
            }
        }
        return false;
    }

    // lowest downstream bandwidth of all networks
    @Override
    public Integer getDownstreamBandwidthKbps() {
        // Keeps the first entry with the smallest value; a tie keeps the earlier entry because
        // only a strictly lower value replaces the current minimum. Example: 5000, 1200, 3000
        // yields 1200.
        Iterator iterator = this.capabilities.iterator();

        Object result = null;

        if (iterator.hasNext()) {
            Object next = iterator.next();
            result = next;
            int rx = ((NetworkCapabilities) next).getLinkDownstreamBandwidthKbps();
            while (iterator.hasNext()) {
                Object current = iterator.next();
                int down = ((NetworkCapabilities) current).getLinkDownstreamBandwidthKbps();
                if (rx > down) {
                    result = current;
                    rx = down;
                }
            }
        }

        NetworkCapabilities capabilities = (NetworkCapabilities) result;
        Integer kbps = capabilities != null ? Integer.valueOf(capabilities.getLinkDownstreamBandwidthKbps()) : null;
        return kbps != null ? kbps.intValue() : Integer.MAX_VALUE;
    }

    @Override
    public boolean hasEthernetTransport() {
        return hasTransport2(NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    @Override
    public boolean hasWifiTransport() {
        return hasTransport2(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Hashes the capabilities only, which stays consistent with equals because equal objects
     * always have equal capabilities.
     */
    public int hashCode() {
        return this.capabilities.hashCode();
    }

    // lowest upstream bandwidth of all networks
    @Override
    public Integer getUpstreamBandwidthKbps() {
        // Runs the same minimum scan as the downstream getter on upstream values; for example, 800
        // and 400 give 400, and an empty list gives Integer.MAX_VALUE.
        Iterator iterator = this.capabilities.iterator();

        Object result;
        if (iterator.hasNext()) {
            result = iterator.next();
            int rx = ((NetworkCapabilities) result).getLinkUpstreamBandwidthKbps();
            while (iterator.hasNext()) {
                Object candidate = iterator.next();
                int current = ((NetworkCapabilities) candidate).getLinkUpstreamBandwidthKbps();
                if (rx > current) {
                    result = candidate;
                    rx = current;
                }
            }
        } else {
            result = null;
        }

        Integer kbps = result == null ? null : ((NetworkCapabilities) result).getLinkUpstreamBandwidthKbps();
        return kbps != null ? kbps.intValue() : Integer.MAX_VALUE;
    }

    @Override
    public boolean hasCellularTransport() {
        return hasTransport2(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    @Override
    public Boolean isRoaming() {
        return null;
    }

    /**
     * True if at least one captured network has the transport. The loop visits every entry without
     * stopping early, and an empty list returns false.
     */
    public final boolean hasTransport2(int transportType) {
        List list = this.capabilities;
        if (list != null && list.isEmpty()) {
            return false;
        } else {
            Iterator iterator = list.iterator();
            boolean isEqual = false;
            while (iterator.hasNext()) {
                if (((NetworkCapabilities) iterator.next()).hasTransport(transportType)) {
                    isEqual = true;
                }
            }
            return isEqual;
        }
    }

    /**
     * Gives subclasses the copied capability list for their own checks.
     */
    protected final List<NetworkCapabilities> getCapabilities() {
        return this.capabilities;
    }
}
