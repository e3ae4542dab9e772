/*
 * Lists the user-installed keystore certificates whose aliases also appear in the metadata
 * repository, wrapping each one as CertificateMetadata with NATIVE origin. The repository aliases
 * act as an allow-list over the keystore entries. The keystore is queried only while device admin
 * is active. Otherwise, or on a SecurityException, the method returns null rather than an empty
 * list.
 */
package certificate

import com.google.inject.Inject
import com.samsung.android.knox.keystore.CertificateProvisioning
import java.security.cert.X509Certificate
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager

class KeystoreCertificateSource @Inject constructor(
    private val certificateProvisioning: CertificateProvisioning,
    private val adminManager: DeviceAdministrationManager,
    private val credentialMetadataStorage: CertificateRepository2)
    : CertificateSource {

    override fun getCertificates2(): List<CertificateMetadata>? {
        CertificateLogger.getLogger().debug("Fetching installed CERTs")
        // The repository is read even when admin is inactive, and a keystore entry survives only
        // if its alias matches one of these exactly.
        val installedCertificatesWithMetadata = credentialMetadataStorage.getCertificates().map { it.alias }
        var result: List<CertificateMetadata>? = null
        if (adminManager.isAdminActive) {
            try {
                // This is the same keystore type value as KnoxCertificateStore's KEYSTORE_TYPE,
                // and a null answer from the keystore leaves result null.
                result = certificateProvisioning.getCertificatesFromKeystore(7)?.filterNotNull()
                    ?.filter { !it.systemPreloaded }
                    ?.filter { installedCertificatesWithMetadata.contains(it.alias) }
                    ?.map {
                        CertificateMetadata(
                            it.alias,
                            it.certificate as X509Certificate,
                            CertificateOrigin.NATIVE
                        )
                    }
                    ?.toList()
            } catch (e: SecurityException) {
                CertificateLogger.getLogger().warn("Security exception", e)
            }
        } else {
            CertificateLogger.getLogger().warn("Failed fetching CERTS as agent is not device admin")
        }
        CertificateLogger.getLogger().debug("result: {}", result)
        return result
    }
}
