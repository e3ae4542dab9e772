/*
 * Reads forward routes, DNS servers and DNS domains for a configuration index and returns them in
 * a RoutingClient of type "D". Each list comes from one string setting split on ';'. "D" is also
 * the client type VpnProfileLoader falls back to when no Client setting exists.
 */
package app.vpn.config;

import com.google.common.collect.Lists;
import com.google.inject.Inject;

import app.util2.StringUtils;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.vpn.RoutingClient;
import app.vpn.VpnSessionId;

import java.util.Collections;
import java.util.List;

public class RoutesAndDnsReader implements ClientConfigReader {
    public static final String clientType = "D";
    private static final SettingsKey forwardRoutesKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "ForwardRoutes");
    private static final SettingsKey dnsServersKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "DnsServers");
    private static final SettingsKey dnsDomainsKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "DnsDomains");
    private final SettingsStorage settings;

    @Inject
    public RoutesAndDnsReader(SettingsStorage settings) {
        this.settings = settings;
    }

    // Reads a ';'-separated list; an empty value yields an empty list
    private List<String> readRoutes(SettingsKey key) {
        String value = settings.getValue(key).asString().or("");
        if (StringUtils.isNullOrEmpty(value)) {
            return Collections.emptyList();
        }
        // split keeps empty pieces between separators but drops trailing ones, so "a;;b;" gives
        // [a, "", b].
        return Lists.newArrayList(value.split(";"));
    }

    @Override
    public VpnSessionId readClient(int index) {
        List<String> forwardRoutes = readRoutes(forwardRoutesKey.withIndex(index));
        List<String> dnsServers = readRoutes(dnsServersKey.withIndex(index));
        List<String> dnsDomains = readRoutes(dnsDomainsKey.withIndex(index));
        // The constructor takes domains, servers and routes, the reverse of the order they are
        // read above.
        return new RoutingClient(clientType, dnsDomains, dnsServers, forwardRoutes);
    }
}
