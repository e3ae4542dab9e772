/*
 * Uploads a local file to an SFTP server whose host, port and host key come from a JSON document
 * fetched over HTTPS just before each connection attempt. The public upload entry first tries
 * through a configured HTTP proxy, then directly; each attempt fetches the metadata again, builds
 * a known-hosts entry from it, opens a JSch session and an sftp channel, and puts the file under a
 * fixed remote directory. Failures are logged and reported as false rather than thrown.
 */
package app.support.sftp

import app.catalog.provider.CatalogSource
import app.download.HttpClientFactory
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.inject.Inject
import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.ProxyHTTP
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpException
import app.http.HttpClient
import app.http.HttpClientException
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.runBlocking
import net.quaritor.ssl.TrustManagerStrategy
import org.slf4j.LoggerFactory
import proxy2.ProxyResolver
import proxy2.ProxyType

class SupportSftpUploader @Inject constructor(
    private val proxyManager: ProxyResolver,
    private val jSchProvider: JSchProvider,
    private val httpClientProvider: HttpClientFactory,
    private val dispatcherProvider: CatalogSource,
) : DebugReportUploader {

    /**
     * Returns null on every failure path: a missing or non-success response, a body that is not a
     * JSON object, blank fields, or any thrown error, which is logged by type.
     */
    private fun fetchServerConfig(): SftpServerConfig? {
        // Blocks the calling thread until the fetch finishes, so callers of uploadFile wait for
        // the metadata request.
        return runBlocking(dispatcherProvider.unavailableCatalog()) {
            try {
                val sftpMetadataURL = URL(SFTP_METADATA_URL)
                // The client is built for the full URL string, and then the URL's path part is
                // requested from it.
                val metricsHttpResponse = createClient(sftpMetadataURL).get(sftpMetadataURL.file, null)

                if (metricsHttpResponse == null) {
                    log.error("Couldn't retrieve sftp server metadata: no http response")
                    return@runBlocking null
                }

                if (metricsHttpResponse.isSuccess) {
                    val metricsResponseString = metricsHttpResponse.body
                    log.debug("Got sftp server metadata response: {}", metricsResponseString)

                    val metricsHttpResponseJSON = JsonParser.parseString(metricsResponseString)
                    if (metricsHttpResponseJSON.isJsonObject) {
                        val configJson = metricsHttpResponseJSON.asJsonObject
                        // A missing key gives a null element here, and reading it throws; that
                        // lands in the Throwable catch below and yields null.
                        val hostName = configJson["hostName"].asString
                        val hostPort = configJson["hostPort"].asInt
                        val sshPublicKey = configJson["sshPublicKey"].asString

                        if (hostName.isNullOrBlank() || sshPublicKey.isNullOrBlank()) {
                            log.error("Failed to get values from SFTP server config JSON")
                            return@runBlocking null
                        } else {
                            // Known-hosts lines name the host alone for the default port 22 and as
                            // [host]:port otherwise; for example, host h on port 2222 becomes
                            // "[h]:2222 <key>".
                            val knownHostsEntry = if (hostPort == 22) hostName else "[$hostName]:$hostPort"
                            // The stream holds one known-hosts line that JSch reads as the only
                            // trusted key for this host.
                            val knownHostsStream = "$knownHostsEntry $sshPublicKey".toByteArray().inputStream()
                            return@runBlocking SftpServerConfig(hostName, hostPort, knownHostsStream)
                        }
                    }
                }

            } catch (ex: MalformedURLException) {
                log.error("Failed to parse Example Service URL", ex)
            } catch (ex: HttpClientException) {
                if (ex.cause is SSLHandshakeException) {
                    log.error("Untrusted or invalid server certificate", ex)
                } else {
                    log.error("Failed to get SFTP server configuration via HTTP", ex)
                }
            } catch (ex: JsonParseException) {
                log.error("Failed to parse SFTP server config JSON", ex)
            } catch (th: Throwable) {
                log.error("Failed to get SFTP server config", th)
            }
            // Reached after a logged exception, or when the response was non-success or not a JSON
            // object.
            return@runBlocking null
        }
    }

    private fun createClient(url: URL): HttpClient {
        // Bounds the metadata request to HTTP_TIMEOUT_MS so an unreachable service cannot block
        // runBlocking indefinitely.
        return httpClientProvider.getSynchronousClientWithBaseUrl(url.toString(), TrustManagerStrategy.UNIFIED).apply {
            setTimeoutMillis(HTTP_TIMEOUT_MS)
        }
    }

    override fun upload(srcFile: String, dstFile: String) : Boolean {
        //try to establish a connection with proxy, if this fail then try again to connect without proxy
        var isUploaded = uploadFile(srcFile, dstFile, true)
        // The direct attempt also runs when the proxied one failed for reasons unrelated to the
        // proxy, such as bad metadata.
        if (!isUploaded) {
            isUploaded = uploadFile(srcFile, dstFile, false)
        }
        return isUploaded
    }

    /**
     * Returns true only once put has finished without an exception; a null session or a channel
     * that is not an sftp channel leaves the result false.
     */
    fun uploadFile(srcFile: String, dstFile: String, isProxy: Boolean) : Boolean {
        var isUploaded = false
        var channel: ChannelSftp? = null
        var session: Session? = null
        try {
            val config = fetchServerConfig()

            if (config == null) {
                log.error("Couldn't get SFTP server config from Example service")
                return false
            }

            val hostName = config.host
            val hostPortNumber = config.port
            val knownHosts = config.knownHosts

            val jsch = jSchProvider.provide()

            // Must precede getSession so host-key checking during connect uses the fetched key.
            jsch.setKnownHosts(knownHosts)
            session = jsch.getSession(SFTP_USER, hostName, hostPortNumber)
            if (session != null) {
                session.setPassword(EMPTY_PASSWORD)
                // applyProxy may leave the session without a proxy, in which case this attempt
                // also connects directly.
                if (isProxy)
                {
                    applyProxy(session, hostName)
                }
                session.connect()
                channel = session.openChannel("sftp") as? ChannelSftp
                if (channel != null) {
                    channel.connect()
                    // The destination is REMOTE_DIR with dstFile appended, so dstFile is taken
                    // relative to that directory.
                    channel.put(srcFile, REMOTE_DIR + dstFile)
                    isUploaded = true
                }
            }
        } catch (ex: JSchException) {
           log.error("Error connecting to SFTP server: ", ex)
        } catch (ex: SftpException) {
           log.error("Error uploading debug report to SFTP server: ", ex)
        } catch (ex: IOException) {
           log.error("Error reading from known_hosts asset: ", ex)
        } finally {
            channel?.disconnect()
        }
        session?.disconnect()
        return isUploaded
    }

    /**
     * Prefers the settings proxy, then the resolved proxy, skipping either one if it excludes the
     * host; only HTTP proxies are applied, and other types leave the session direct.
     */
    private fun applyProxy(session: Session, host: String) {
        val settingsProxy = proxyManager.resolveSettingsProxy()
        val metadataProxy = proxyManager.resolveProxy()

        val proxyToUse = if (settingsProxy.isPresent && !settingsProxy.get().isHostExcluded(host)) {
            settingsProxy.get()
        } else if (metadataProxy.isPresent && !metadataProxy.get().isHostExcluded(host)) {
            metadataProxy.get()
        } else {
            log.warn("No proxy found")
            return
        }

        if (proxyToUse.type == ProxyType.HTTP) {
            val address = proxyToUse.address
            session.setProxy(ProxyHTTP(address.hostName, address.port))
        } else {
            log.warn("Unsupported proxy type for SFTP upload")
        }
    }

    /**
     * Carries the values from the metadata; knownHosts is an in-memory stream meant to be read
     * once by setKnownHosts.
     */
    private data class SftpServerConfig(
        val host: String,
        val port: Int,
        val knownHosts: InputStream
    )

    companion object {
        private val log = LoggerFactory.getLogger(SupportSftpUploader::class.java)
        private const val HTTP_TIMEOUT_MS = 10000 // 10 seconds

        const val EMPTY_PASSWORD = ""
        const val SFTP_USER = "SupportSFTP"
        const val SFTP_METADATA_URL = "https://services.example/sftp/metadata.json"

        const val REMOTE_DIR = "/Android/"
    }
}
