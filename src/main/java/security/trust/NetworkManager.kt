package security.trust

import com.google.inject.ImplementedBy

/**
 * Written from its implementation ([CertificateTrustChecker]) and its caller
 * (`certificate.verification.NetworkCertificateValidator`): whether a server certificate, as its
 * encoded bytes, is trusted for a URL.
 */
@ImplementedBy(CertificateTrustChecker::class)
interface NetworkManager {
    fun isTrusted(certificateBytes: ByteArray?, url: String?): Boolean
}
