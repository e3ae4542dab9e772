/*
 * Checks that a TLS server certificate matches the host name or IP address being connected to,
 * building on Apache HttpClient's AbstractVerifier. verifyHostNameOrIp takes one of three paths. A
 * certificate with no subject alternative names is matched on its subject common name. An IP
 * literal host is matched against IP-type alternative names. Any other host goes to the inherited
 * certificate check. The companion holds helpers that read attribute values from a distinguished
 * name and compare IP strings, and the whole check is skipped when the injected settings disable
 * hostname verification.
 */
package net.quaritor.ssl

import com.google.common.base.Strings
import java.net.InetAddress
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.regex.Pattern
import javax.inject.Inject
import javax.net.ssl.SSLException
import org.apache.commons.validator.routines.InetAddressValidator
import org.apache.http.conn.ssl.AbstractVerifier
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import comm.messages.KeyStoreConfig

class DefaultHostnameVerifier @Inject constructor(private val tlsSettingsProvider: KeyStoreConfig) : AbstractVerifier() {
    @Throws(SSLException::class)
    override fun verify(hostname: String, cns: Array<String>, subjectAlts: Array<String>) {
        // Passes false as the strict-with-subdomains flag to the inherited four-argument verify.
        verify(hostname, cns, subjectAlts, STRICT_WITH_SUB_DOMAINS)
    }

    @Throws(SSLException::class)
    fun verifyHostNameOrIp(hostName: String, deploymentServerCertificate: X509Certificate) {
        // When this is false, no name check is done and the method returns normally.
        val shouldVerifyHostName = tlsSettingsProvider.isVerifyHostname()
        if (!shouldVerifyHostName) {
            LOGGER.debug("shouldVerifyHostName : {}", shouldVerifyHostName)
            return
        }

        val subjectAlternativeNames = getAlternativeNames(deploymentServerCertificate)
        // With no alternative names, the host must equal the subject's common name, ignoring case.
        // That name comes from getCommonName, which returns the whole subject string when no CN
        // value is present.
        if (subjectAlternativeNames == null || subjectAlternativeNames.isEmpty()) {
            if (!hostName.equals(getCertificateSubjectCommonName(deploymentServerCertificate), ignoreCase = true)) {
                throw SSLException("not able to trust hostname: no alternative name or common name found in server certificate")
            }
            LOGGER.debug("hostname matches certificate's SubjectName")
        }
        else if (InetAddressValidator.getInstance().isValid(hostName)) {
            verifyIpAddress(hostName, subjectAlternativeNames)
        }
        else verify(hostName, deploymentServerCertificate)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(DefaultHostnameVerifier::class.java)
        private const val STRICT_WITH_SUB_DOMAINS = false
        const val CN = "CN"
        private val LIST_DELIMITER = Pattern.compile(",")
        private val KEY_VALUE_DELIMITER = Pattern.compile("=")
        /**
         * This is the type code of an iPAddress entry in the lists from
         * X509Certificate.getSubjectAlternativeNames, where element 0 is the type and element 1 is
         * the value.
         */
        private const val OID_IP_ADDRESS = 7

        @Throws(SSLException::class)
        private fun getAlternativeNames(certificate: X509Certificate): Collection<List<*>>? {
            try {
                // This is null when the certificate has no alternative-name extension, and parse
                // errors are rethrown as SSLException so callers handle a single exception type.
                return certificate.subjectAlternativeNames
            } catch (e: CertificateParsingException) {
                throw SSLException(e)
            }
        }

        private fun getCertificateSubjectCommonName(certificate: X509Certificate): String {
            val principal = certificate.subjectX500Principal
            return getCommonName(principal.toString())
        }

        private fun getHostnameFromSan(san: List<*>): String? {
            // A non-string value yields null, which never matches a host in verifyIpAddress.
            return if (san[1] is String) san[1] as String else null
        }

        private fun getOidFromSan(san: List<*>): Int {
            // -1 never equals OID_IP_ADDRESS, so entries with an unexpected type value are
            // skipped.
            return if (san[0] is Int) san[0] as Int else -1
        }

        /**
         * For example, "CN=host.example, O=Org" gives "host.example", while "O=Org" has no CN and
         * so comes back unchanged as "O=Org".
         */
        fun getCommonName(distinguishedName: String): String {
            val value = getValue(distinguishedName, "CN")
            return if (Strings.isNullOrEmpty(value)) distinguishedName else value
        }

        /**
         * Splits on commas, splits each attribute at its first '=', trims only the key, and joins
         * all matching values sorted and comma-separated. For example, "CN=b, O=x, CN=a" collects
         * "b" and "a" and returns "a,b", and a string with no match returns "". A value that
         * itself contains a comma is cut at that comma.
         */
        fun getValue(s: String?, key: String): String {
            val list = ArrayList<String>()

            for (attr in LIST_DELIMITER.split(s)) {
                val item = KEY_VALUE_DELIMITER.split(attr, 2)
                val subItem = item[0]

                var k1 = 0
                var k2 = subItem.length - 1
                var startWhitespaces = false

                // trims characters up to and including the space from both ends
                while (k1 <= k2) {
                    // Any character with a code of 32 or lower counts as whitespace here.
                    val b = subItem[if (!startWhitespaces) k1 else k2] <= 32.toChar()

                    if (!startWhitespaces) {
                        if (!b) {
                            startWhitespaces = true
                        } else {
                            k1++
                        }
                    }
                    else {
                        if (!b) {
                            break
                        }

                        k2--
                    }
                }

                // Keys are compared case-sensitively, so "cn=x" does not match the key "CN".
                if (key == subItem.subSequence(k1, k2 + 1).toString()) {
                    // An attribute that has no '=' contributes an empty value.
                    list.add(if (item.size > 1) item[1] else "")
                }
            }

            list.sort()
            val sb = StringBuilder()

            list.forEach {
                if (sb.isNotEmpty()) {
                    sb.append(',')
                }
                sb.append(it)
            }

            return sb.toString()
        }

        @Throws(SSLException::class)
        protected fun verifyIpAddress(hostName: String, subjectAlternativeNames: Iterable<List<*>>) {
            for (san in subjectAlternativeNames) {
                // Returns on the first IP entry that matches, and both sides are normalized so
                // that different IPv6 spellings compare equal.
                if (OID_IP_ADDRESS == getOidFromSan(san) && normalizeIp(hostName).equals(normalizeIp(getHostnameFromSan(san)), ignoreCase = true)) return
            }

            // The message includes every alternative name, to show what the certificate offered.
            val errorMessage = String.format(
                "[verifyIpAddress] failed. Hostname[%s] Cns[%s]", hostName, subjectAlternativeNames.toString()
            )
            throw SSLException(errorMessage)
        }

        private fun normalizeIp(ip: String?): String? {
            // IPv4 addresses and other strings without ':' are compared exactly as given.
            if (ip == null || !ip.contains(':')) return ip
            return try {
                // An IPv6 literal is parsed without a lookup, so "2001:db8::1" and
                // "2001:db8:0:0:0:0:0:1" both become "2001:db8:0:0:0:0:0:1". Input that cannot be
                // parsed falls back to the raw text.
                InetAddress.getByName(ip).hostAddress
            } catch (e: Exception) {
                ip
            }
        }
    }
}
