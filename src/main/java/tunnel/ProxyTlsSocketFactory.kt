/*
 * Builds client sockets for reaching a deployment server: plain, SOCKS, TLS, TLS layered over an
 * already open socket, and a raw socket tunnelled through an HTTP proxy with CONNECT. Every TLS
 * path goes through createSslContext, which builds a fresh context per call. In permissive mode
 * the context trusts through PermissiveTrustManager and offers no client keys. Otherwise it uses a
 * DelegatingX509TrustManager, fed with the trust checker built once at construction, the server
 * host and the listeners, plus client key managers loaded from the KeyStoreConfig. connectViaProxy
 * sends the CONNECT request, reads the reply headers and accepts only a 200 status.
 */
package tunnel

import app.accounts.DeploymentServer
import comm.messages.KeyStoreConfig
import comm.messages.SecurityModule
import comm.messages.ConnectionListener
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.nio.charset.Charset
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.Principal
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.StringTokenizer
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.SocketFactory
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManager
import javax.net.ssl.X509KeyManager
import net.quaritor.ssl.DelegatingTrustChecker
import net.quaritor.ssl.DelegatingX509TrustManager
import net.quaritor.ssl.PermissiveTrustManager
import org.slf4j.LoggerFactory

/**
 * Factory for creating sockets with TLS/SSL support.
 * Handles proxy tunneling for secure communication through HTTP proxies.
 */
@Singleton
open class ProxyTlsSocketFactory @Inject constructor(
    private val tlsSettings: KeyStoreConfig,
    connectionHandlers: Set<@JvmSuppressWildcards ConnectionListener>
) {
    /**
     * Reference to the same set passed to the constructor. Each non-permissive trust manager
     * receives it.
     */
    private val connectionHandlers: Set<ConnectionListener>
    /**
     * Built once in init from tlsSettings and shared by every non-permissive trust manager this
     * factory creates afterwards.
     */
    private val trustChecker: DelegatingTrustChecker

    init {
        this.connectionHandlers = connectionHandlers
        this.trustChecker = SecurityModule.INSTANCE.createTrustChecker(tlsSettings)
    }

    /**
     * Creates a plain socket without TLS wrapping.
     */
    @Throws(WireIoException::class)
    open fun createPlainSocket(timeout: Int): Socket {
        // Declared outside the try so the catch can close a socket that was created but then
        // failed while its timeout was being set.
        var socket: Socket? = null
        try {
            logger.warn("Not using TLS")
            socket = SocketFactory.getDefault().createSocket()
            // The socket is returned unconnected, so the caller must connect it. The timeout only
            // bounds reads, in milliseconds, and 0 means reads never time out.
            socket.soTimeout = timeout
            return socket
        } catch (e: IOException) {
            HttpTunnelHelper.closeQuietly(socket)
            throw WireIoException(e)
        }
    }

    /**
     * Creates a SOCKS proxy socket.
     */
    fun createSocksSocket(address: InetSocketAddress): Socket {
        // Builds an unconnected socket that will route through the SOCKS proxy at this address
        // once connected. Nothing is wrapped or timed out here.
        val socksProxy = Proxy(Proxy.Type.SOCKS, address)
        return Socket(socksProxy)
    }

    /**
     * Creates an unconnected TLS socket with all supported protocols enabled.
     */
    @Throws(WireIoException::class)
    open fun createSslSocket(
        server: DeploymentServer,
        timeout: Int,
        isPermissive: Boolean
    ): Socket {
        try {
            // A new context per call, so trust decisions follow this server's host and the current
            // permissive flag.
            val socketFactory = createSslContext(server.host, isPermissive).socketFactory
            val socket = socketFactory.createSocket() as SSLSocket
            // Widens the enabled protocols to every protocol the socket supports.
            // createTunneledSslSocket does not do this and keeps the default set.
            HttpTunnelHelper.enableProtocols(socket)
            HttpTunnelHelper.setTimeout(timeout, socket)
            return socket
        } catch (e: Exception) {
            // Any failure is wrapped the same way, including the NoSuchAlgorithmException or
            // KeyManagementException thrown while building the context.
            throw WireIoException(e)
        }
    }

    /**
     * Creates a TLS socket tunneled through a proxy.
     */
    @Throws(WireIoException::class)
    open fun createTunneledSslSocket(
        server: DeploymentServer,
        proxySocketAddress: InetSocketAddress,
        proxySocket: Socket?,
        timeout: Int,
        isPermissive: Boolean
    ): SSLSocket {
        try {
            val sslContext = createSslContext(server.host, isPermissive)
            val sslSocketFactory = sslContext.socketFactory
            // Layers TLS over the existing proxySocket. With autoClose true, closing the SSL
            // socket also closes proxySocket. The proxy's host and port are given as the peer
            // here, while non-permissive certificate checking uses server.host through the trust
            // manager.
            val sslSocket = sslSocketFactory.createSocket(
                proxySocket,
                proxySocketAddress.hostName,
                proxySocketAddress.port,
                true
            ) as SSLSocket
            HttpTunnelHelper.setTimeout(timeout, sslSocket)
            return sslSocket
        } catch (e: Exception) {
            throw WireIoException(e)
        }
    }

    /**
     * Establishes a connection through an HTTP proxy using CONNECT method.
     */
    @Throws(IOException::class)
    fun connectViaProxy(proxyAddress: InetSocketAddress, destinationAddress: InetSocketAddress): Socket {
        logger.debug(LOG_FORMAT_CONNECTING_VIA_PROXY, proxyAddress, destinationAddress)

        // For a destination of host h and port 443 this yields "CONNECT h:443 HTTP/1.1", a
        // User-Agent line and a blank line. InetSocketAddress.getHostName may perform a reverse
        // lookup when the address was built from an IP.
        val connectRequest = HttpTunnelHelper.formatConnectRequest(destinationAddress)
        // Connects before the try block, so a failure here propagates with nothing left to close.
        val tunnelSocket = createSocket(proxyAddress.hostName, proxyAddress.port)
        try {
            val outputStream = tunnelSocket.getOutputStream()
            HttpTunnelHelper.writeAscii(outputStream, connectRequest)
            val inputStream = tunnelSocket.getInputStream()
            // readReply keeps only the status line. It consumes the headers up to the blank line,
            // so no header bytes remain on the stream.
            val response = HttpTunnelHelper.readReply(inputStream)
            // "HTTP/1.1 200 Connection established" passes. "HTTP/1.1 407 Proxy Authentication
            // Required" fails and ends up in the catch below.
            if (!HttpTunnelHelper.isSuccessReply(response)) {
                throw ConnectException(String.format("Received failure reply '%s'", response))
            }

            logger.debug("Connected successfully")
            return tunnelSocket
        } catch (e: IOException) {
            // The ConnectException for a refused reply is an IOException too, so the proxy socket
            // is closed on every failure before rethrowing.
            HttpTunnelHelper.closeQuietly(tunnelSocket)
            throw e
        }
    }

    @Throws(IOException::class)
    fun createSocket(hostName: String?, port: Int): Socket {
        // This constructor connects immediately. A null hostName makes Java connect to the
        // loopback address.
        return Socket(hostName, port)
    }

    /**
     * Creates an SSL context for secure connections.
     */
    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
    fun createSslContext(hostName: String, isPermissive: Boolean): SSLContext {
        val sslContext = SSLContext.getInstance("TLS")
        // Stays null in permissive mode, so no client certificate is configured.
        var managers: Array<KeyManager?>? = null
        var trustManager: TrustManager?
        if (isPermissive) {
            trustManager = PermissiveTrustManager()
        } else {
            trustManager = DelegatingX509TrustManager(
                trustChecker,
                hostName,
                connectionHandlers
            )
            // Can still return null, when there is no keystore or it failed to load. The context
            // is then built without client keys instead of failing.
            managers = loadKeyManagers()
        }

        // The context gets exactly one trust manager and a fresh SecureRandom.
        sslContext.init(managers, arrayOf<TrustManager>(trustManager), SecureRandom())
        return sslContext
    }

    /**
     * Loads key managers for client certificate authentication.
     */
    private fun loadKeyManagers(): Array<KeyManager?>? {
        var keyStoreManagers: Array<KeyManager?>? = null
        try {
            val keyStore = tlsSettings.getKeyStore()
            if (keyStore != null) {
                var password = tlsSettings.getPassword()
                if (password == null) {
                    // Fall back to an empty password
                    password = CharArray(0)
                }
                // Uses the platform's default key-manager algorithm for the keystore supplied by
                // tlsSettings.
                val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                keyManagerFactory.init(keyStore, password)
                keyStoreManagers = keyManagerFactory.keyManagers
            }
        } catch (e: Exception) {
            // Load errors are logged and swallowed. The caller sees the same null as when no
            // keystore is configured.
            logger.error("Failed to load client certificate", e)
            keyStoreManagers = null
        }

        if (keyStoreManagers == null) {
            return null
        }

        // Wrap X509 key managers so that issuer hints are ignored
        val wrappedKeyManagers = arrayOfNulls<KeyManager>(keyStoreManagers.size)
        // Keeps the index positions. Only X509 key managers are wrapped, and any others are copied
        // through unchanged.
        for (i in keyStoreManagers.indices) {
            val keyManager = keyStoreManagers[i]
            if (keyManager is X509KeyManager) {
                wrappedKeyManagers[i] = DelegatingKeyManager(keyManager)
            } else {
                wrappedKeyManagers[i] = keyManager
            }
        }
        return wrappedKeyManagers
    }

    val isTlsEnabled: Boolean
        get() = tlsSettings.isCheckExpiry()

    /**
     * Key manager wrapper that ignores issuer hints.
     */
    private class DelegatingKeyManager(private val delegate: X509KeyManager) : X509KeyManager {
        override fun chooseClientAlias(keyTypes: Array<String>?, issuers: Array<Principal?>?, socket: Socket?): String? {
            // Passing null issuers means the delegate may pick any key of the requested types,
            // even when the server's certificate request names other CAs.
            return delegate.chooseClientAlias(keyTypes, null, socket)
        }

        override fun chooseServerAlias(keyType: String?, issuers: Array<Principal?>?, socket: Socket?): String? {
            return delegate.chooseServerAlias(keyType, null, socket)
        }

        override fun getCertificateChain(alias: String?): Array<X509Certificate?>? {
            // Certificate chain and private key lookups pass through unchanged, so the wrapper
            // only changes alias selection.
            return delegate.getCertificateChain(alias)
        }

        override fun getClientAliases(keyType: String?, issuers: Array<Principal?>?): Array<String?>? {
            return delegate.getClientAliases(keyType, null)
        }

        override fun getPrivateKey(alias: String?): PrivateKey? {
            return delegate.getPrivateKey(alias)
        }

        override fun getServerAliases(keyType: String?, issuers: Array<Principal?>?): Array<String?>? {
            return delegate.getServerAliases(keyType, null)
        }
    }

    /**
     * Helper utilities for HTTP tunnel operations.
     */
    private object HttpTunnelHelper {
        fun closeQuietly(closeable: Closeable?) {
            // Accepts null. Close errors are logged, not thrown, so the exception that led here
            // still propagates.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    logger.error("Trying to close opened stream.", e)
                }
            }
        }

        fun formatConnectRequest(targetAddress: InetSocketAddress): String {
            return String.format(HTTP_CONNECT_FORMAT, targetAddress.hostName, targetAddress.port)
        }

        fun enableProtocols(sslSocket: SSLSocket?) {
            if (sslSocket != null) {
                // Enables every protocol the socket supports rather than the provider's default
                // subset.
                sslSocket.enabledProtocols = sslSocket.supportedProtocols
            }
        }

        fun setTimeout(timeout: Int, sslSocket: SSLSocket) {
            sslSocket.soTimeout = timeout
        }

        fun writeAscii(outputStream: OutputStream, ascii: String) {
            val encoded = ascii.toByteArray(Charset.forName(ASCII_CHARSET))
            outputStream.write(encoded)
            // The flush pushes the request out before readReply blocks waiting for the proxy's
            // answer.
            outputStream.flush()
        }

        @Throws(IOException::class)
        fun readReply(inputStream: InputStream): String {
            var endOfLine = 0
            // Only the first line is stored, capped at MAX_RESPONSE_SIZE bytes. Extra bytes are
            // dropped silently while reading continues.
            val buffer = ByteArray(MAX_RESPONSE_SIZE)
            var bufferIndex = 0
            var readingLine = true

            // Reads one byte at a time until two LFs arrive with only CRs between them, the blank
            // line that ends the headers. For "HTTP/1.1 200 OK\r\n\r\n" the first LF sets
            // endOfLine to 1 and the second sets it to 2, giving "HTTP/1.1 200 OK". Reading byte
            // by byte leaves tunnel data after the headers unread.
            while (endOfLine < LINE_TERMINATORS) {
                val nextChar = inputStream.read()
                if (nextChar < 0) {
                    // The stream ended before the blank line, so the reply is treated as a
                    // connection failure.
                    throw ConnectException("Unexpected end of file")
                }

                if (nextChar == LF.toInt()) {
                    // End of line
                    endOfLine++
                    readingLine = false
                } else if (nextChar == CR.toInt()) {
                    // Ignore carriage return
                } else {
                    if (readingLine && bufferIndex < MAX_RESPONSE_SIZE) {
                        buffer[bufferIndex++] = nextChar.toByte()
                    }
                    // Any header character resets the count, so only an empty line can end the
                    // loop.
                    endOfLine = 0
                }
            }

            return String(buffer, 0, bufferIndex, Charset.forName(ASCII_CHARSET))
        }

        fun isSuccessReply(ascii: String): Boolean {
            // Splits on spaces. "HTTP/1.0 200 OK" passes. "HTTP/1.1" alone fails because no status
            // token follows, and "HTTP/1.1 2000" fails because the status must equal "200"
            // exactly.
            val tokenizer = StringTokenizer(ascii, " ")
            var protocolOk = false
            var statusOk = false

            if (tokenizer.hasMoreElements()) {
                val protocol = tokenizer.nextToken()
                protocolOk = protocol.startsWith(PROTOCOL_HTTP) && tokenizer.hasMoreElements()

                if (protocolOk) {
                    val status = tokenizer.nextToken()
                    statusOk = STATUS_OK == status
                }
            }

            return protocolOk && statusOk
        }
    }

    companion object {
        private const val PROTOCOL_HTTP = "HTTP"
        private const val STATUS_OK = "200"
        private const val ASCII_CHARSET = "ASCII7"

        private const val LOG_FORMAT_CONNECTING_VIA_PROXY = "Connecting via HTTP proxy '{}' to destination '{}'"

        /**
         * Filled by formatConnectRequest with host and port. The trailing empty line ends the
         * request headers.
         */
        private const val HTTP_CONNECT_FORMAT = "CONNECT %s:%d HTTP/1.1\r\n" +
                "User-Agent: Mozilla/5.0 (Linux; Android)\r\n" +
                "\r\n"

        /**
         * Caps the stored status line, not the total bytes read from the proxy.
         */
        private const val MAX_RESPONSE_SIZE = 200
        private const val CR: Char = '\r'
        private const val LF: Char = '\n'
        /**
         * The number of consecutive line ends that mark the end of the proxy's reply headers.
         */
        private const val LINE_TERMINATORS = 2

        private val logger = LoggerFactory.getLogger(ProxyTlsSocketFactory::class.java)
    }
}
