package net.quaritor.mobicontrol.knox.certificate

import certificate.CertificateMetadata
import certificate.CertificateOrigin
import certificate.CertificateUtils.normalizeSubject
import certificate.CertificateUtils.sameValues
import certificate.CertificateUtils.subjectKey
import org.slf4j.LoggerFactory
import java.security.cert.X509Certificate

/**
 * Provides a capability of working with certificates on Samsung Knox.
 */
abstract class KnoxTrustedCertificateManager {

    /**
     * Searches all trusted certificates for a certificate with a given issuer and serial number.
     *
     * @param issuer the issuer of the certificate
     * @param serialNumber the serial number of the certificate, compared ignoring case
     * @return the found certificate, or null if none matches
     */
    fun findCertificate(issuer: String, serialNumber: String): X509Certificate? {
        // A set drops a pair that compares equal to one already added. mutableSetOf keeps
        // insertion order, so system roots are checked before user certificates.
        val knoxCAList = mutableSetOf<CertificatePair>()
        try {
            val toPair = fun (X509Certificate).(): CertificatePair {
                val certificateMetadata = CertificateMetadata(subjectKey(this), this, CertificateOrigin.NATIVE)
                return CertificatePair(certificateMetadata, this)
            }

            knoxCAList += getSystemRootCertificates().map { it.toPair() }
            knoxCAList += getUserTrustedCertificates().map { it.toPair() }
        } catch (e: SecurityException) {
            LOGGER.warn("Security exception ", e)
        }

        knoxCAList.forEach {
            val potentialIssuer = normalizeSubject(it.metadata.issuerDn)
            val serial = it.metadata.serialNumber
            // The issuer goes through normalizeSubject before sameValues. Serials match regardless
            // of letter case, so "0a1b" matches "0A1B". The first match in insertion order is
            // returned.
            if (sameValues(potentialIssuer, issuer) && serial.equals(serialNumber, ignoreCase = true)) {
                return it.certificate
            }
        }
        return null
    }

    /**
     * Retrieves the metadata of all system and user trusted certificates.
     *
     * @return the metadata of the found certificates
     */
    fun getTrustedCertificateMetadataList(): Set<CertificateMetadata> {
        val result = mutableSetOf<CertificateMetadata>()

        // A SecurityException keeps whatever metadata was already added, so the result may hold
        // system roots only.
        try {
            result += getSystemRootCertificates().map {
                CertificateMetadata(subjectKey(it), it, CertificateOrigin.NATIVE)
            }
            result += getUserTrustedCertificates().map {
                CertificateMetadata(subjectKey(it), it, CertificateOrigin.NATIVE)
            }
        } catch (e: SecurityException) {
            LOGGER.warn("Security exception ", e)
        }

        return result.toSet()
    }

    /**
     * Retrieves the list of all system trusted certificates.
     *
     * @return the trusted certificates
     */
    abstract fun getSystemRootCertificates(): List<X509Certificate>

    /**
     * Retrieves the list of all user trusted certificates.
     *
     * @return the trusted certificates
     */
    abstract fun getUserTrustedCertificates(): List<X509Certificate>

    /**
     * Holds the certificate alongside its metadata so the match can use metadata fields and still
     * return the X509Certificate.
     */
    private data class CertificatePair(
        val metadata: CertificateMetadata,
        val certificate: X509Certificate,
    )

    companion object {
        private val LOGGER = LoggerFactory.getLogger(KnoxTrustedCertificateManager::class.java)
    }
}
