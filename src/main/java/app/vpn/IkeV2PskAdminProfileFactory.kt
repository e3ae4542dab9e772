/*
 * Builds a Knox VPN admin profile for IKEv2 with a pre-shared key: it takes the base profile, then
 * sets the VPN type and copies the PSK and IPsec identifier from the profile's identifier.
 */
package app.vpn

import certificate.CertificateRepository2
import com.google.inject.Inject
import com.samsung.android.knox.net.vpn.VpnAdminProfile
import com.samsung.android.knox.net.vpn.VpnPolicy

/**
 * IKEV2 PSK profile creator.
 */
open class IkeV2PskAdminProfileFactory @Inject constructor(vpnPolicy: VpnPolicy, vpnProfileCreator: VpnProfileFilter,
                                                           certificateMetadataStorage: CertificateRepository2) : VpnProfileCreator(vpnPolicy, vpnProfileCreator, certificateMetadataStorage) {

    override fun buildProfile(profile: VpnProfile): VpnAdminProfile {
        val adminProfile = super.buildProfile(profile)
        adminProfile.vpnType = "IPSEC_IKEV2_PSK"
        // This cast throws ClassCastException when the identifier has any other type.
        val protocolSettings = profile.identifier as IpsecPskProfile
        adminProfile.ipsecPreSharedKey = protocolSettings.ipsecPsk
        adminProfile.ipsecIdentifier = protocolSettings.ipsecIdentifier
        return adminProfile
    }
}
