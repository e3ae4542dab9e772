/*
 * Obtains the IDP public key, either from a Base64 X.509 certificate cached in SsoStorage or by
 * downloading metadata from the ServerUrlProvider URL. getPublicKey is the entry point: it parses
 * the cached certificate unless nothing is stored or a refresh is forced, in which case
 * fetchPublicKey runs. A fetch clears the cache first, extracts the text between the first
 * X509Certificate tags, decodes it to get the key, and only then stores that text. Failures are
 * logged and reported as null.
 */
package idpsso

import com.google.inject.Inject
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.security.PublicKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import javax.net.ssl.HttpsURLConnection
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import obverex.ServerUrlProvider
import org.slf4j.LoggerFactory

class IdpPublicKeyFetcher @Inject constructor(private val idpSsoStorage: SsoStorage, private val urlWrapper: ServerUrlProvider) {

    /**
     * Fetches IDP public key by requesting IDP metadata api
     * @return the newly parsed instance of IDP public Key or null if anything goes wrong
     */
    private fun fetchPublicKey(): PublicKey? {
        var openedConnection: HttpsURLConnection? = null
        try {
            // Clearing first means any failed fetch leaves nothing cached, so the next
            // getPublicKey call fetches again.
            idpSsoStorage.clearPublicKey()
            val httpsUrlConnection = urlWrapper.url.openConnection() as HttpsURLConnection
            openedConnection = httpsUrlConnection
            // A non-200 status skips parsing and falls through to the final null return; the
            // finally block still disconnects.
            if (httpsUrlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                LOG.debug("Got valid response from the IDP Metadata Api")
                val bufferedReader = BufferedReader(InputStreamReader(httpsUrlConnection.inputStream))
                var inputLine = ""
                var currentResponseLine: String?

                bufferedReader.use {
                    // Lines are joined without separators, so a certificate split across lines
                    // becomes one continuous Base64 string.
                    while (bufferedReader.readLine().also { currentResponseLine = it } != null) {
                        inputLine += currentResponseLine
                    }
                }

                if (inputLine.contains(CERT_START_TAG)) {
                    // For a body of <X509Certificate>ABC</X509Certificate>, startIndex is 0 + 17 =
                    // 17 and endIndex is 20, so certBody is ABC; only the first tag pair is used.
                    val startIndex = inputLine.indexOf(CERT_START_TAG) + CERT_START_TAG_LENGTH
                    val endIndex = inputLine.indexOf(CERT_END_TAG, startIndex)
                    if (endIndex < 0) {
                        LOG.debug("Unable to parse IDP public key from the IDP metadata api response")
                        return null
                    }
                    val certBody = inputLine.substring(startIndex, endIndex)
                    // Parsing happens before storing, so an undecodable or invalid certificate
                    // throws before the cache is written and storage stays cleared.
                    val parsedPublicKey = parsePublicKey(certBody)
                    idpSsoStorage.publicKey = certBody
                    LOG.debug("IDP public key parsed successfully from the IDP metadata api response")
                    return parsedPublicKey
                }
                LOG.debug("Unable to parse IDP public key from the IDP metadata api response")
                return null
            }
            LOG.debug("Got invalid response from the IDP Metadata Api")
        } catch (e: CertificateException) {
            LOG.error(CERTIFICATE_ERROR_FORMAT, e.message)
        } catch (e: IllegalArgumentException) {
            LOG.error("Got IllegalArgumentException while getting IDP public key {}", e.message)
        } catch (e: MalformedURLException) {
            LOG.error("Got MalformedURLException while getting IDP public key {}", e.message)
        } catch (e: IOException) {
            LOG.error("Got IOException while getting IDP public key {}", e.message)
        } finally {
            // Runs on the early returns as well, so the connection is released on every path once
            // it is opened.
            openedConnection?.disconnect()
        }
        return null
    }

    /**
     * @param str BASE64 encoded public key string representing the DER format of X509Certificate
     * @return the public key of the decoded certificate
     */
    @OptIn(ExperimentalEncodingApi::class)
    @Throws(CertificateException::class, java.lang.IllegalArgumentException::class)
    private fun parsePublicKey(certBody: String): PublicKey {
        val certificateFactory = CertificateFactory.getInstance("X509")
        // Optional padding lets both padded and unpadded Base64 decode; characters outside the
        // alphabet raise IllegalArgumentException.
        val certStream: InputStream = ByteArrayInputStream(Base64.withPadding(Base64.PaddingOption.PRESENT_OPTIONAL).decode(certBody))
        return certificateFactory.generateCertificate(certStream).publicKey
    }

    /**
     * Retrieves the public key from either the storage or IDP metadata api (refreshes the storage)
     * @param forceRefresh - use IDP metadata api for fetching public key (bypassing the storage)
     */
    fun getPublicKey(forceRefresh: Boolean = false): PublicKey? {
        try {
            val storagePublicKey = idpSsoStorage.publicKey
            // A forced refresh ignores the cached value; the cached path only parses and never
            // writes to storage.
            return if (storagePublicKey == null || forceRefresh) {
                LOG.debug("Got fresh IDP public key")
                fetchPublicKey()
            } else {
                LOG.debug("IDP public key already in the local storage")
                // If the cached certificate fails to parse, the exception is caught below and null
                // is returned without attempting a fetch.
                parsePublicKey(storagePublicKey)
            }
        } catch (e: CertificateException) {
            LOG.error(CERTIFICATE_ERROR_FORMAT, e.message)
        } catch (e: IllegalArgumentException) {
            LOG.error("Got IllegalArgumentException while getting IDP public key {}", e.message)
        }
        return null
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(IdpPublicKeyFetcher::class.java)

        private const val CERTIFICATE_ERROR_FORMAT = "Got CertificateException while getting IDP public key {}"

        private const val CERT_START_TAG = "<X509Certificate>"
        private const val CERT_END_TAG = "</X509Certificate>"
        private const val CERT_START_TAG_LENGTH = CERT_START_TAG.length
    }
}
