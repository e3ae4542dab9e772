/*
 * Supplies the system-root and user-trusted lists that the base class merges and searches, reading
 * system roots from CertificateProvisioning and user-trusted CAs from the keystore
 * CertificatePolicy.
 */
package net.quaritor.mobicontrol.knox.certificate

import com.google.inject.Inject
import com.samsung.android.knox.keystore.CertificatePolicy
import com.samsung.android.knox.keystore.CertificateProvisioning
import java.security.cert.X509Certificate

/**
 * Provides a capability of working with certificates through the Knox keystore CertificatePolicy and
 * CertificateProvisioning APIs.
 */
class Knox33TrustedCertificateManager @Inject constructor(
    private val certificatePolicy: CertificatePolicy,
    private val certificateProvisioning: CertificateProvisioning,
) : KnoxTrustedCertificateManager() {

    /**
     * Any entry whose certificate is not an X509Certificate makes this cast throw
     * ClassCastException.
     */
    override fun getSystemRootCertificates(): List<X509Certificate> = certificateProvisioning.systemCertificates.map { it.certificate as X509Certificate }

    /**
     * Each CA entry's entries are cast to a certificate list, and these are flattened into one
     * list in their original order.
     */
    override fun getUserTrustedCertificates(): List<X509Certificate> = certificatePolicy.trustedCaCertificateList
        .map { it.entries }
        .flatMap { it as List<X509Certificate> }
}
