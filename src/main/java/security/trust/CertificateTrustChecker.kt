/*
 * Decides whether an X.509 certificate, given as bytes, is trusted for the host of a URL.
 * isTrusted rejects missing inputs, parseCertificate turns the bytes into a certificate or null,
 * and isTrustedForUrl asks a trust manager built for that host to validate a one-certificate
 * chain. Null inputs, parse errors, malformed URLs and rejected certificates all log and yield
 * false.
 */
package security.trust

import com.google.inject.Inject
import net.quaritor.ssl.TrustManagerStrategy
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import trust.TlsTrustManagerProvider
import java.io.ByteArrayInputStream
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Implementation of [NetworkManager] for check if given certificate is trusted
 */
internal class CertificateTrustChecker @Inject constructor(private val trustManagerProvider: TlsTrustManagerProvider) : NetworkManager {

    override fun isTrusted(certificateBytes: ByteArray?, url: String?): Boolean =
        when {
            // A parse failure reaches isTrustedForUrl as null and is reported as untrusted.
            certificateBytes != null && url != null -> isTrustedForUrl(url, parseCertificate(certificateBytes))
            else -> {
                logger.error("Checking if a certificate trusted failed")

                false
            }
        }

    private fun isTrustedForUrl(url: String, certificate: X509Certificate?): Boolean {
        if (certificate == null) {
            return false
        }

        return try {
            val certUrl = URL(url)
            val certificateHost = certUrl.host
            // The trust manager is created on each call for the URL's host alone, so scheme, port
            // and path do not affect the decision.
            val trustManager: X509TrustManager = trustManagerProvider.create(certificateHost, TrustManagerStrategy.UNIFIED)

            // The certificate is checked by itself, as a chain of length one, with "RSA" as the
            // authentication type.
            trustManager.checkServerTrusted(arrayOf(certificate), KEY_ALGORITHM)

            true
        } catch (e: MalformedURLException) {
            logger.error("URL could not be parsed", e)

            false
        } catch (e: CertificateException) {
            // An untrusted or malformed certificate is logged at debug level, while URL and parse
            // errors are logged as errors.
            logger.debug("Certificate is malformed or untrusted", e)

            false
        }
    }

    companion object {
        private const val KEY_ALGORITHM = "RSA"
        private const val CERTIFICATE_TYPE = "X.509"

        private val logger: Logger = LoggerFactory.getLogger(CertificateTrustChecker::class.java)

        /**
         * Parses a given byte array to a X.509 certificate instance.
         * The parsing of SSL certificates is based on the assumption that every certificate is a X.509 certificate
         */
        private fun parseCertificate(certificateBytes: ByteArray?): X509Certificate? {
            if (certificateBytes == null) {
                logger.error("Could not retrieve certificate bytes from SslError instance")

                return null
            }

            return try {
                CertificateFactory.getInstance(CERTIFICATE_TYPE).generateCertificate(ByteArrayInputStream(certificateBytes)) as X509Certificate
            } catch (e: CertificateException) {
                logger.error("Could not parse bytes to X.509 certificate", e)

                null
            }
        }
    }
}
