/*
 * Supplies the system-root and user-trusted lists that the base class merges and searches, reading
 * them from SecurityPolicy and CertificatePolicy.
 */
package net.quaritor.mobicontrol.knox.certificate

import android.app.enterprise.SecurityPolicy
import com.google.inject.Inject
import com.sec.enterprise.knox.certificate.CertificatePolicy
import java.security.cert.X509Certificate

/**
 * Provides a capability of working with certificates through the Knox SecurityPolicy and CertificatePolicy APIs.
 */
class Knox10TrustedCertificateManager @Inject constructor(
    private val certificatePolicy: CertificatePolicy,
    private val securityPolicy: SecurityPolicy,
) : KnoxTrustedCertificateManager() {

    /**
     * Casting with as throws ClassCastException for any entry whose certificate is not an
     * X509Certificate.
     */
    override fun getSystemRootCertificates(): List<X509Certificate> = securityPolicy.systemCertificates.map { it.certificate as X509Certificate }

    /**
     * Each CA entry's entries are cast to a certificate list, and these are concatenated in order.
     */
    override fun getUserTrustedCertificates(): List<X509Certificate> = certificatePolicy.trustedCaCertificateList
        .map { it.entries }
        .flatMap { it as List<X509Certificate> }
}
