package app.vpn;

import java.util.List;

/**
 * The client of a VPN profile together with the DNS domains, DNS servers and forward routes that
 * the payload gives it. The Knox policies read them as the allow, deny and exempt lists.
 */
public class RoutingClient extends VpnSessionId {
    private final List<String> dnsDomains;
    private final List<String> dnsServers;
    private final List<String> forwardRoutes;

    public RoutingClient(String clientType, List<String> dnsDomains, List<String> dnsServers, List<String> forwardRoutes) {
        super(clientType);
        this.dnsDomains = dnsDomains;
        this.dnsServers = dnsServers;
        this.forwardRoutes = forwardRoutes;
    }

    /** The DNS domains. */
    public List<String> getAllowList() {
        return dnsDomains;
    }

    /** The DNS servers. */
    public List<String> getDenyList() {
        return dnsServers;
    }

    /** The forward routes. */
    public List<String> getExemptList() {
        return forwardRoutes;
    }
}
