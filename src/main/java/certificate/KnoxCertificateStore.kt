/*
 * Installs, removes and looks up credentials in the Knox keystore for VendorCertificateManager
 * callers. Every operation starts by scanning the keystore for an exact alias. Install and remove
 * then write only when storageStatus reports 1, and otherwise log and report failure. An existing
 * entry counts as a successful install without being replaced. Exceptions from the Knox calls are
 * caught in install and remove and turned into FAILURE or false.
 */
package certificate

import android.os.Build
import com.samsung.android.knox.keystore.CertificateInfo
import com.samsung.android.knox.keystore.CertificateProvisioning
import java.security.cert.X509Certificate
import javax.inject.Inject
import javax.inject.Singleton
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import policy.feature.ApplyResult
import wifi.toggle.ToggleManager

/**
 * Knox implementation of [VendorCertificateManager]
 *
 * @param certificateProvisioning [CertificateProvisioning] knox API
 */
@Singleton
open class KnoxCertificateStore @Inject constructor(
    private val certificateProvisioning: CertificateProvisioning,
    private val samsungAnyConnectVpnIntentSender: AnyConnectLauncher
) : VendorCertificateManager {

    companion object {
        private const val KEYSTORE_TYPE = 7

        private val LOG: Logger = LoggerFactory.getLogger(KnoxCertificateStore::class.java)

        /**
         * Chooses the last argument for installCertificateToKeystore. It is 6 only for a CERT-type
         * payload that parses as X509 and is not a certificate authority. It is 7 for everything
         * else, for example a PKCS12 bundle, a CA certificate or bytes that fail to parse.
         */
        private fun checkCertificateStatus(certificateBytes: ByteArray?, certificateType: CertificateType): Int {
            return with(certificateBytes) {
                if (certificateType == CertificateType.CERT) {
                    val x509Certificate = CertificateUtils.parseCertificate(this)
                    if (x509Certificate != null && !CertificateUtils.isCertificateAuthority(x509Certificate)) {
                        LOG.debug("CERT is NOT a CA")
                        // Because with is inline, this returns from checkCertificateStatus itself
                        // and skips the 7 below.
                        return 6
                    }
                }

                7
            }
        }
    }

    /**
     * True only when the entry is X509 and some system certificate has the same issuer DN and
     * serial number; such entries skip the first delete in remove.
     */
    private fun isTrustedByDevice(certificate: CertificateInfo): Boolean {
        val installedClientCert = certificate.certificate
        if (installedClientCert is X509Certificate) {
            certificateProvisioning.systemCertificates
                .mapNotNull { it.certificate as? X509Certificate }
                .let { systemCAs ->
                    return systemCAs.isNotEmpty() && systemCAs
                        .any { it.issuerDN == installedClientCert.issuerDN && it.serialNumber == installedClientCert.serialNumber }
                }
        }
        return false
    }

    /**
     * Returns the first keystore entry whose alias equals the argument, or null when none matches
     * or the keystore returns null.
     */
    fun findCertificate(alias: String): CertificateInfo? {
        certificateProvisioning.getCertificatesFromKeystore(KEYSTORE_TYPE)?.filterNotNull()?.forEach {
            if (it.alias.equals(alias)) {
                return it
            }
        }
        return null
    }

    override fun remove(alias: String, force: Boolean): Boolean {
        return try {
            // No entry under this alias counts as already removed and yields true.
            findCertificate(alias)?.let { certInfo ->
                val systemDeleted = !isTrustedByDevice(certInfo) && certificateProvisioning
                    .deleteCertificateFromKeystore(certInfo, 1)

                // The status is read once, so the logged value is the one that was tested.
                val storageStatus = storageStatus
                val credentialsDeleted = if (1 == storageStatus)
                    certificateProvisioning.deleteCertificateFromKeystore(certInfo, 6)
                else {
                    LOG.error("Keystore error. KeyStore status [{}]", storageStatus)
                    false
                }

                // The two deletes are tried independently, and either one succeeding makes remove
                // report true.
                systemDeleted || credentialsDeleted
            } ?: true
        } catch (exception: Exception) {
            LOG.error("Exception", exception)
            false
        }
    }

    override fun install(alias: String, certificateBytes: ByteArray?, certificateType: CertificateType, certificatePassword: String): ApplyResult {
        return try {
            // An existing entry with this alias counts as success, and the new bytes are not
            // installed over it.
            findCertificate(alias)
                ?.let { ApplyResult.SUCCESS }
                ?: run {
                    val storageStatus = storageStatus
                    val installed = if (1 == storageStatus) {
                        certificateProvisioning.installCertificateToKeystore(
                            certificateType.asString(),
                            certificateBytes,
                            alias,
                            certificatePassword, checkCertificateStatus(certificateBytes, certificateType)
                        ).also { LOG.debug("Cert installation result: {}", it) }
                    } else {
                        LOG.error("Keystore error. KeyStore status [{}]", storageStatus)
                        false
                    }

                    /*
                     * Notifies the VPN client for PKCS12 certificates only.
                     */
                    if (installed && certificateType == CertificateType.PKCS12 &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ToggleManager.isToggleEnabled("MCMR-21790")
                    ) {
                        // The VPN client is told about the alias only on API 28 or later with the
                        // feature toggle enabled.
                        samsungAnyConnectVpnIntentSender.launchAnyConnect(alias)
                    }

                    return@run if (installed) ApplyResult.SUCCESS else ApplyResult.FAILURE
                }
        } catch (exception: Exception) {
            LOG.error("Exception", exception)
            ApplyResult.FAILURE
        }
    }

    /**
     * The property is open so a subclass can supply the status; install and remove each read it
     * once per call and proceed only on 1.
     */
    open val storageStatus: Int
        get() = certificateProvisioning.credentialStorageStatus

    /**
     * True only when an entry with this alias exists and CertificateMatcher.matchesFingerprint
     * accepts its certificate for that alias; a null keystore answer or no such entry gives false.
     */
    override fun hasKeyPair(alias: String) = certificateProvisioning.getCertificatesFromKeystore(KEYSTORE_TYPE)
        ?.filterNotNull()
        ?.filter { it.alias == alias }
        ?.run {
            if (isEmpty()) {
                false
            } else any {
                val isMatchingHash = CertificateMatcher.matchesFingerprint(it.certificate as X509Certificate, alias)
                if (isMatchingHash) {
                    LOG.warn("A valid CERT with the same alias is already installed!")
                }
                isMatchingHash
            }
        }
        ?: false
}
