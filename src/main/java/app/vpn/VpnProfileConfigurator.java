/*
 * Configures DNS and always-on state for Knox VPN profiles found by name in VpnSettingsStorage.
 * configureProfileAddress stores a DNS domain and an IPv4 server for a profile.
 * applyAlwaysOnProfile reads both back, pushes them to VpnPolicy and then marks the profile
 * always-on, so it needs both values stored first.
 */
package app.vpn;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import java.util.Arrays;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VpnProfileConfigurator {
    private static final Logger LOG = LoggerFactory.getLogger(VpnProfileConfigurator.class);
    private final VpnSettingsStorage profileRepository;
    private final VpnPolicy vpnPolicy;
    private final InetAddressValidator ipValidator;

    @Inject
    public VpnProfileConfigurator(VpnSettingsStorage profileRepository, VpnPolicy vpnPolicy) {
        this.vpnPolicy = vpnPolicy;
        this.profileRepository = profileRepository;
        this.ipValidator = InetAddressValidator.getInstance();
    }

    public boolean applyAlwaysOnProfile(String profileName) {
        Optional<Integer> profileIndex = profileRepository.findProfileIndex(profileName);

        if (profileIndex.isPresent()) {
            Optional<String> domain = profileRepository.getDnsDomain(profileIndex.get());
            Optional<String> server = profileRepository.getDnsServer(profileIndex.get());

            // Both values are required; an unknown profile or a missing value returns false
            // without touching the policy.
            if (domain.isPresent() && server.isPresent()) {
                vpnPolicy.setDnsDomains(profileName, Arrays.asList(domain.get()));
                vpnPolicy.setDnsServers(profileName, Arrays.asList(server.get()));
                // The DNS calls' results are not checked; only setAlwaysOnProfile decides the
                // return value.
                return vpnPolicy.setAlwaysOnProfile(profileName);
            } else {
                LOG.error("DNS domain and Server cannot be null or empty");
            }
        }
        return false;
    }

    public boolean configureProfileAddress(String profileName, String dns, String addr) {
        Optional<Integer> profileIndex = profileRepository.findProfileIndex(profileName);
        if (profileIndex.isPresent()) {
            if (ipValidator.isValidInet4Address(addr)) {
                profileRepository.setDnsServer(profileIndex.get(), addr);
                profileRepository.setDnsDomain(profileIndex.get(), dns);
            } else {
                LOG.error("Incorrect IPv4 address format: {}", addr);
                return false;
            }
        } else {
            LOG.error("Cannot find VPN profile: {}", profileName);
            return false;
        }
        return true;
    }
}
