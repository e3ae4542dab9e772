/*
 * Holder with final fields that the caller fills. The name is given separately from the interface.
 * The address list is kept as passed, without a copy, so later changes to that list show through
 * getAddresses.
 */
package app.netinfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

/**
 * Wrapper around a {@link java.net.NetworkInterface} with its name, its addresses
 * and whether it is physical.
 */
public final class NetworkInterfaceInfo {
    private final NetworkInterface networkInterface;
    private final boolean physical;
    private final List<InetAddress> addresses;
    private final String name;

    public NetworkInterfaceInfo(NetworkInterface networkInterface, String name, boolean physical, List<InetAddress> addresses) {
        this.networkInterface = networkInterface;
        this.physical = physical;
        this.addresses = addresses;
        this.name = name;
    }


    public String getName() {
        return name;
    }

    public List<InetAddress> getAddresses() {
        return addresses;
    }

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public boolean isPhysical() {
        return physical;
    }
}
