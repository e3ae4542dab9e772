/*
 * Extends the base profile creator for the hybrid RSA IPsec type. Building starts from the base
 * profile, stamps the type string and then applies the payload's credential certificates. An
 * update runs the base update first and then applies IPsec certificates by profile name.
 */
package app.vpn;

import com.google.inject.Inject;
import com.samsung.android.knox.net.vpn.VpnAdminProfile;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import certificate.CertificateRepository2;

public class IpsecHybridRsaPolicy extends VpnProfileCreator {

    @Inject
    public IpsecHybridRsaPolicy(VpnPolicy vpnPolicy,
                                VpnProfileFilter profileFilter,
                                CertificateRepository2 certificateRepository) {
        super(vpnPolicy, profileFilter, certificateRepository);
    }

    @Override
    public com.samsung.android.knox.net.vpn.VpnAdminProfile buildProfile(VpnProfile payload) {
        VpnAdminProfile profile = super.buildProfile(payload);

        // Set after super.buildProfile, so this value replaces any type the base may have set.
        profile.vpnType = "IPSEC_HYBRID_RSA";
        applyCertificates(profile, payload.getCredential());
        return profile;
    }

    @Override
    protected void updateProfile(VpnProfile payload) {
        super.updateProfile(payload);

        applyIpsecCertificates(payload.getName(), payload.getCredential());
    }
}
