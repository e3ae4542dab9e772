/*
 * Lists the certificates reported by SecurityPolicy.installedCertificates as CertificateMetadata
 * with NATIVE origin, provided device admin is active. Unlike the keystore source, the alias is
 * not read from the device. It is built from each certificate's normalized subject and serial
 * number, passed through makeKey and then Pkcs12Contents.toSafeAlias. An inactive admin, a
 * SecurityException or a null list from SecurityPolicy all yield null.
 */
package certificate

import android.app.enterprise.SecurityPolicy
import java.security.cert.X509Certificate
import javax.inject.Inject
import javax.inject.Singleton
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Retrieves installed certificates
 * that were installed via the [SecurityPolicy] class.
 *
 * API:
 * [SecurityPolicy.getInstalledCertificates]
 */
@Singleton
class SecurityPolicyCertificateSource @Inject constructor(
    private val securityPolicy: SecurityPolicy,
    private val adminManager: DeviceAdministrationManager
) : CertificateSource {

    companion object {
        private val LOG : Logger = LoggerFactory.getLogger(SecurityPolicyCertificateSource::class.java)
    }

    override fun getCertificates2(): List<CertificateMetadata>? {
        LOG.debug("Fetching installed CERTs")
        var result: List<CertificateMetadata>? = null
        if (adminManager.isAdminActive) {
            try {
                val installedCertificates = securityPolicy.installedCertificates
                LOG.debug("installed Certificates: {}", installedCertificates)
                // Every entry is cast to X509Certificate, and with no repository filtering every
                // reported certificate is returned.
                result = installedCertificates?.map {
                    val x509Certificate = it.certificate as X509Certificate
                    CertificateMetadata(
                        Pkcs12Contents.toSafeAlias(
                            CertificateUtils.makeKey(CertificateUtils.normalizeSubject(x509Certificate.subjectDN.name),
                                CertificateUtils.serialToString(x509Certificate.serialNumber))
                        ),
                        x509Certificate,
                        CertificateOrigin.NATIVE
                    )
                }

            } catch (e: SecurityException) {
                LOG.warn("Security exception {}", e.message, e)
            }
        } else {
            LOG.warn("Failed fetching CERTS as agent is not device admin")
        }

        LOG.debug("{}", result)
        return result
    }

}
