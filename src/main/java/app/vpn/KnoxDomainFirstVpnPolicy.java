package app.vpn;

import com.google.inject.Inject;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.feature.FeatureException;
import certificate.CertificateRepository2;

/**
 * Applies DNS domains, then DNS servers and forward routes to the VPN profile.
 */
public class KnoxDomainFirstVpnPolicy extends L2tpVpnProvider {
    private static final Logger LOG = LoggerFactory.getLogger(KnoxDomainFirstVpnPolicy.class);
    private final VpnPolicy vpnPolicy;

    @Inject
    public KnoxDomainFirstVpnPolicy(VpnPolicy vpnPolicy, VpnProfileFilter profileFilter, CertificateRepository2 certificateRepository) {
        super(vpnPolicy, profileFilter, certificateRepository);
        this.vpnPolicy = vpnPolicy;
    }

    /**
     * Requires getHostInfo() to be RoutingClient. Domains come from the allow list, DNS servers
     * from the deny list and forward routes from the exempt list. Each result is only logged, so a
     * false result neither stops the next call nor fails the install.
     */
    private void applyDomainsFirst(VpnProfile payload) {
        final RoutingClient hostInfo = (RoutingClient) payload.getHostInfo();
        final String profileName = payload.getName();
        final boolean domainsResult = vpnPolicy.setDnsDomains(profileName, hostInfo.getAllowList());
        final boolean dnsServerResult = vpnPolicy.setDnsServers(profileName, hostInfo.getDenyList());
        final boolean forwardResult = vpnPolicy.setForwardRoutes(profileName, hostInfo.getExemptList());
        LOG.debug("Applied DNS and forwarding, DNS domains={}, DNS servers={}, Forward routes={}", domainsResult, dnsServerResult, forwardResult);
    }

    @Override
    protected boolean createProfile(VpnProfile payload) throws FeatureException {
        boolean enabled = super.createProfile(payload);
        // Lists are applied only when the base install reports success.
        if (enabled) {
            applyDomainsFirst(payload);
        }
        return enabled;
    }

    @Override
    protected void updateProfile(VpnProfile payload) {
        super.updateProfile(payload);
        // On update the lists are applied whatever the base update did.
        applyDomainsFirst(payload);
    }
}
