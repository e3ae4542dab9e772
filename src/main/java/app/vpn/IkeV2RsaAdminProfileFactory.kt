/*
 * Builds a Knox VPN admin profile for IKEv2 with RSA: it takes the base profile, then sets the VPN
 * type and IPsec identifier and attaches certificates from the profile's credential.
 */
package app.vpn

import certificate.CertificateRepository2
import com.google.inject.Inject
import com.samsung.android.knox.net.vpn.VpnAdminProfile
import com.samsung.android.knox.net.vpn.VpnPolicy

/**
 * IKEV2 RSA profile creator.
 */
open class IkeV2RsaAdminProfileFactory @Inject constructor(vpnPolicy: VpnPolicy, vpnProfileCreator: VpnProfileFilter,
                                                           certificateMetadataStorage: CertificateRepository2) : VpnProfileCreator(vpnPolicy, vpnProfileCreator, certificateMetadataStorage) {

    override fun buildProfile(profile: VpnProfile): VpnAdminProfile {
        val adminProfile = super.buildProfile(profile)
        adminProfile.vpnType = "IPSEC_IKEV2_RSA"
        // This cast throws ClassCastException when the identifier has any other type.
        val protocolSettings = profile.identifier as IpsecIdentifierProfile
        adminProfile.ipsecIdentifier = protocolSettings.ipsecIdentifier
        applyCertificates(adminProfile, profile.credential)
        return adminProfile
    }
}
