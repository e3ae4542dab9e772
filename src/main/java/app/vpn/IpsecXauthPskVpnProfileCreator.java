/*
 * Builds a Knox admin profile of type IPSEC_XAUTH_PSK. The name, server and user fields come from
 * the parent's buildProfile, then the pre-shared key and IPsec identifier are copied from the
 * profile's identifier object.
 */
package app.vpn;

import com.google.inject.Inject;
import com.samsung.android.knox.net.vpn.VpnAdminProfile;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import certificate.CertificateRepository2;

public class IpsecXauthPskVpnProfileCreator extends VpnProfileCreator {

    @Inject
    public IpsecXauthPskVpnProfileCreator(VpnPolicy vpnPolicy, VpnProfileFilter profileFilter, CertificateRepository2 certificateRepository) {
        super(vpnPolicy, profileFilter, certificateRepository);
    }

    @Override
    public VpnAdminProfile buildProfile(VpnProfile vpnProfile) {
        VpnAdminProfile profile = super.buildProfile(vpnProfile);
        profile.vpnType = "IPSEC_XAUTH_PSK";
        // The cast throws ClassCastException when the identifier object is of another type.
        IpsecPskVpnType vpnType = (IpsecVpnType) vpnProfile.getIdentifier();
        profile.ipsecPreSharedKey = vpnType.getIpsecPsk();
        profile.ipsecIdentifier = vpnType.getIpsecIdentifier();
        return profile;
    }
}
