/*
 * Builds and updates PPTP profiles on top of VpnProfileCreator, adding the PPTP type string and
 * the encryption flag taken from the profile identifier.
 */
package app.vpn;

import com.google.inject.Inject;
import com.samsung.android.knox.net.vpn.VpnAdminProfile;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import certificate.CertificateRepository2;

public class PptpVpnProvider extends VpnProfileCreator {

    @Inject
    public PptpVpnProvider(VpnPolicy vpnPolicy,
                           VpnProfileFilter profileFilter,
                           CertificateRepository2 certificateRepository) {
        super(vpnPolicy, profileFilter, certificateRepository);
    }

    @Override
    public VpnAdminProfile buildProfile(VpnProfile vpnProfile) {
        VpnAdminProfile vpnAdminProfile = super.buildProfile(vpnProfile);
        vpnAdminProfile.vpnType = "PPTP";
        // The identifier must be PptpCredentials; its getEnabled flag sets enablePPTPEncryption.
        PptpCredentials pptpVpnType = (PptpCredentials) vpnProfile.getIdentifier();
        vpnAdminProfile.enablePPTPEncryption = pptpVpnType.getEnabled();
        return vpnAdminProfile;
    }

    @Override
    protected void updateProfile(VpnProfile vpnProfile) {
        // After the base update the encryption flag is set on the policy separately by profile
        // name, so a changed flag also reaches a profile that already exists.
        super.updateProfile(vpnProfile);
        final PptpCredentials pptp = (PptpCredentials) vpnProfile.getIdentifier();
        getVpnPolicy().setPPTPEncryptionEnabled(vpnProfile.getName(), pptp.getEnabled());
    }
}
