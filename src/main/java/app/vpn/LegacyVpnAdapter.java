/*
 * Implements VpnProfileFilter on top of the legacy android.app.enterprise VpnPolicy. Each profile
 * from the newer package is copied field by field into a legacy VpnAdminProfile, and the legacy
 * createProfile result is returned unchanged.
 */
package app.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

/**
 * Creates profiles through the legacy {@link VpnPolicy}.
 */
public class LegacyVpnAdapter implements VpnProfileFilter {

    private final VpnPolicy vpnPolicy;

    @Inject
    public LegacyVpnAdapter(VpnPolicy vpnPolicy) {
        this.vpnPolicy = vpnPolicy;
    }

    /**
     * Converts profile from com.samsung.** to android.** package
     */
    private static VpnAdminProfile convertProfile(final com.samsung.android.knox.net.vpn.VpnAdminProfile profile) {
        // A null profile converts to null, so createProfile then passes null straight to the
        // legacy policy.
        if (profile == null) {
            return null;
        }

        // Only the fourteen fields assigned below are copied. Any other field keeps the fresh
        // legacy object's initial value. The PPTP flag changes name from enablePPTPEncryption to
        // PPTPEncryptionEnable.
        VpnAdminProfile converted = new VpnAdminProfile();
        converted.profileName = profile.profileName;
        converted.serverName = profile.serverName;
        converted.vpnType = profile.vpnType;
        converted.userName = profile.userName;
        converted.userPassword = profile.userPassword;
        converted.PPTPEncryptionEnable = profile.enablePPTPEncryption;
        converted.L2TPSecret = profile.l2tpSecret;
        converted.IPSecPreSharedKey = profile.ipsecPreSharedKey;
        converted.IPSecCaCertificate = profile.ipsecCaCertificate;
        converted.IPSecUserCertificate = profile.ipsecUserCertificate;
        converted.dnsServers = profile.dnsServers;
        converted.searchDomains = profile.searchDomains;
        converted.forwardRoutes = profile.forwardRoutes;
        converted.ipsecIdentifier = profile.ipsecIdentifier;

        return converted;
    }

    @Override
    public boolean createProfile(com.samsung.android.knox.net.vpn.VpnAdminProfile profile) {
        return vpnPolicy.createProfile(convertProfile(profile));
    }

}
