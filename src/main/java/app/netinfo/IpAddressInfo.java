/*
 * Wraps one InetAddress and exposes its text form, host name, IP family and link-local and
 * loopback flags; equality and hash follow the wrapped address, so two wrappers of equal addresses
 * collapse into one in a set.
 */
package app.netinfo;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Objects;

public class IpAddressInfo {
    private final InetAddress address;

    /**
     * The address must be non-null: every accessor and equals dereference it.
     */
    public IpAddressInfo(InetAddress inetAddress) {
        this.address = inetAddress;
    }

    public String getHostAddress() {
        return this.address.getHostAddress();
    }

    /**
     * InetAddress.getHostName may perform a reverse name lookup, so this call can block.
     */
    public String getHostName() {
        return this.address.getHostName();
    }

    public boolean isIpv4() {
        return this.address.getClass() == Inet4Address.class;
    }

    public boolean isIpv6() {
        return this.address.getClass() == Inet6Address.class;
    }

    public Boolean isLinkLocal() {
        return Boolean.valueOf(this.address.isLinkLocalAddress());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.address.equals(((IpAddressInfo) obj).address);
    }

    public Boolean isLoopback() {
        return Boolean.valueOf(this.address.isLoopbackAddress());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.address);
    }
}
