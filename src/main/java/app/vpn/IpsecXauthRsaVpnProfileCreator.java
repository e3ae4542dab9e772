/*
 * Builds and updates Knox profiles of type IPSEC_XAUTH_RSA, adding certificate paths resolved from
 * the profile's credentials to the common fields set by the parent.
 */
package app.vpn;

import com.google.inject.Inject;
import com.samsung.android.knox.net.vpn.VpnAdminProfile;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import certificate.CertificateRepository2;

public class IpsecXauthRsaVpnProfileCreator extends VpnProfileCreator {

    @Inject
    public IpsecXauthRsaVpnProfileCreator(VpnPolicy vpnPolicy, VpnProfileFilter profileFilter, CertificateRepository2 certificateRepository) {
        super(vpnPolicy, profileFilter, certificateRepository);
    }

    @Override
    public VpnAdminProfile buildProfile(VpnProfile vpnProfile) {
        VpnAdminProfile profile = super.buildProfile(vpnProfile);
        profile.vpnType = "IPSEC_XAUTH_RSA";
        // Sets the certificates on the new profile object before the filter creates it.
        applyCertificates(profile, vpnProfile.getCredential());
        return profile;
    }

    @Override
    protected void updateProfile(VpnProfile vpnProfile) {
        // An existing profile is updated by name. The parent sets the server and user name, then
        // the CA and user certificates are set on the policy, passing null where the credentials
        // lack that part.
        super.updateProfile(vpnProfile);
        applyIpsecCertificates(vpnProfile.getName(), vpnProfile.getCredential());
    }
}
