/*
 * Builds and updates L2TP profiles through the imported VpnPolicy by extending VpnProfileCreator.
 * buildProfile starts from the base admin profile, picks the certificate or pre-shared-key type
 * string from the credentials, then fills the secret fields and certificates. updateProfile runs
 * the base update and then pushes the L2TP secret and IPsec certificates for the named profile.
 */
package app.vpn;

import com.google.inject.Inject;
import com.samsung.android.knox.net.vpn.VpnAdminProfile;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import certificate.CertificateRepository2;

public class L2tpVpnProvider extends VpnProfileCreator {

    @Inject
    public L2tpVpnProvider(VpnPolicy vpnPolicy,
                           VpnProfileFilter profileFilter,
                           CertificateRepository2 certificateRepository) {
        super(vpnPolicy, profileFilter, certificateRepository);
    }

    @Override
    public VpnAdminProfile buildProfile(VpnProfile vpnProfile) {
        VpnAdminProfile vpnAdminProfile = super.buildProfile(vpnProfile);
        // The type string depends only on whether the credentials hold certificate credentials.
        vpnAdminProfile.vpnType = vpnProfile.getCredential().hasCertificateCredentials()
                ? "L2TP_IPSEC"
                : "L2TP_IPSEC_PSK";
        applyPresharedKeys(vpnAdminProfile, vpnProfile.getIdentifier());
        applyCertificates(vpnAdminProfile, vpnProfile.getCredential());
        return vpnAdminProfile;
    }

    @Override
    protected void updateProfile(VpnProfile vpnProfile) {
        super.updateProfile(vpnProfile);

        // The cast requires the identifier to be an L2tpVpnProfile; any other type throws
        // ClassCastException.
        L2tpVpnProfile l2TpVpnType = (L2tpVpnProfile) vpnProfile.getIdentifier();
        getVpnPolicy().setL2TPSecret(vpnProfile.getName(), l2TpVpnType.hasProfileName(), l2TpVpnType.getProfileName());
        applyIpsecCertificates(vpnProfile.getName(), vpnProfile.getCredential());
    }

    /**
     * Casts the identifier to L2tpVpnProfile and fills both secret fields of the admin profile
     * from it.
     */
    private static void applyPresharedKeys(VpnAdminProfile vpnAdminProfile, VpnProfileBase to) {
        L2tpVpnProfile l2TpVpnProfile = (L2tpVpnProfile) to;
        vpnAdminProfile.l2tpSecret = l2TpVpnProfile.getProfileName();
        vpnAdminProfile.ipsecPreSharedKey = l2TpVpnProfile.getServerAddress();
    }
}
