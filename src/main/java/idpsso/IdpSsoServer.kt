/*
 * Runs a small local HTTP endpoint on a server socket for single sign-on token checks. start()
 * fetches the IdP public key, obtains a listening socket and launches a coroutine. That coroutine
 * accepts one client at a time, reads the raw request into a shared buffer and routes it by method
 * and path. GET requests under /auth pass through a chain of configuration, lockdown,
 * foreground-app, origin and token checks before the authenticator is asked for a result. stop()
 * cancels the coroutine and closes the socket, which ends the accept loop.
 */
package idpsso

import com.google.inject.Inject
import jwt.Jwt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lockdown.DirectoryType
import app.catalog.provider.CatalogSource
import obverex.ObveRexResponseWriter
import obverex.ResponseHeadersWriter
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.ServerSocket
import java.net.Socket
import java.nio.CharBuffer
import java.nio.ReadOnlyBufferException
import java.nio.channels.IllegalBlockingModeException
import kotlin.coroutines.coroutineContext

class IdpSsoServer @Inject constructor(
    private val idpPublicKeyRetriever: IdpPublicKeyFetcher,
    private val idpSsoHelper: SsoAuthenticator,
    private val idpSsoAuthenticator: IdpAuthenticator,
    responseHeaders: ResponseHeadersWriter,
    private val idpSsoServerSocketFactory: SsoServerSocketProvider,
    private val lockdownStorage: LockdownSettingsStore,
    private val dispatcherProvider: CatalogSource,
    private val appScope: CoroutineScope
) {
    /**
     * Set only by start() and closed by stop(); accept() in the loop reads it on each pass.
     */
    private var serverSocket: ServerSocket? = null

    /**
     * Volatile because start() and stop() may run on threads other than the one running the accept
     * loop.
     */
    @Volatile
    private var serverJob: Job? = null

    private val responseWriter = ObveRexResponseWriter(responseHeaders)
    /**
     * One buffer is reused for every connection; this works because the loop handles one socket at
     * a time.
     */
    private val requestBuffer = CharBuffer.allocate(BUFFER_SIZE)

    /**
     * Returns true after it has already written a response. When kiosk auth is off, it never
     * rejects. When kiosk auth is on, a missing login, a directory type that does not parse as an
     * Int, or any type other than SOTI_IDP gets the same not-configured reply.
     */
    private fun rejectIfSsoDisabled(writer: PrintWriter): Boolean {
        if (lockdownStorage.isKioskAuthEnabled()) {
            if (!lockdownStorage.isKioskUserLoggedIn()) {
                responseWriter.writeLockdownNotConfigured(writer)
                return true
            }
            // The directory type is stored as text, so a non-numeric value becomes null and is
            // rejected below.
            val loggedInUserDirectory = lockdownStorage.getLoggedInUser().getDirectoryType().toIntOrNull()
            val loginLockdownUserDirectoryType =
                loggedInUserDirectory?.let { DirectoryType.Companion(null).fromValue(it) }
            if (loginLockdownUserDirectoryType != DirectoryType.SOTI_IDP) {
                responseWriter.writeLockdownNotConfigured(writer)
                return true
            }
        }
        return false
    }
    /**
     * Reads one request, writes one response and always tries to close the socket in the finally
     * block.
     */
    private fun handleSocket(socket: Socket) {
        try {
            val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
            val writer = PrintWriter(socket.getOutputStream())
            requestBuffer.clear()
            // A single read call fills the buffer with whatever the reader returns at once, up to
            // BUFFER_SIZE chars. Anything beyond that is never seen.
            reader.read(requestBuffer)
            // Flip is needed so toString() yields only the chars just read, not the whole
            // 32767-char capacity.
            requestBuffer.flip()
            val request = requestBuffer.toString()
            if (request.startsWith(HTTP_GET_METHOD)) {
                // For "GET /auth?t=1 HTTP/1.1", the first space at or after index 5 is at 13, so
                // the path is substring(4, 13) = "/auth?t=1". With no space, pathEnd is -1 and the
                // path is "".
                val pathEnd = request.indexOf(" ", startIndex = 5)
                val path = if (pathEnd >= GET_PREFIX_LENGTH) request.substring(GET_PREFIX_LENGTH, pathEnd) else ""
                if (path.startsWith(AUTH_PATH)) {
                    handleAuthRequest(request, writer)
                } else {
                    logger.warn("Invalid request path. {}", path)
                    responseWriter.writeServerWorking(writer)
                }
            } else if (request.startsWith("OPTIONS", ignoreCase = true)) {
                responseWriter.writeOk(writer)
            } else {
                // Used only for logging. "PUT /x" logs PUT, while a method outside the list logs
                // UNKNOWN.
                val method = allowedMethods.firstOrNull { request.startsWith("$it ", ignoreCase = true) } ?: "UNKNOWN"
                logger.warn("Requested http method {} is not allowed.", method)
                responseWriter.writeMethodNotAllowed(writer)
            }
        } catch (exception: IOException) {
            logSocketError(exception)
        } catch (exception: IllegalBlockingModeException) {
            logSocketError(exception)
        } catch (exception: ReadOnlyBufferException) {
            logSocketError(exception)
        } catch (exception: NullPointerException) {
            logSocketError(exception)
        } finally {
            try {
                if (!socket.isClosed) {
                    socket.close()
                }
            } catch (e: IOException) {
                logger.error("Got IO exception while closing socket {}", e.message)
            }
        }
    }

    private fun logSocketError(exception: Exception) {
        logger.error("Socket error {}", exception.message)
    }

    /**
     * Checks run in a fixed order, and the first failure writes its specific response and stops.
     * The token is decoded and verified only after the configuration, app and origin checks pass.
     */
    private fun handleAuthRequest(request: String, writer: PrintWriter) {
        if (!isSsoEnabled()) {
            logger.debug("Invalid SSO configuration")
            responseWriter.writeInvalidConfiguration(writer)
            return
        }
        if (rejectIfSsoDisabled(writer)) {
            return
        }
        if (!idpSsoHelper.isForegroundAppAllowed()) {
            responseWriter.writeAppNotAllowed(writer)
            return
        }
        if (!idpSsoHelper.isOriginAllowed(request)) {
            responseWriter.writeOriginNotAllowed(writer)
            return
        }
        val token = idpSsoHelper.extractBearerToken(request)
        if (token == null) {
            responseWriter.writeMissingAuthorizationHeader(writer)
            return
        }
        val jwt = Jwt.DECODER.decode(token)
        if (jwt == null) {
            responseWriter.writeMalformedToken(writer)
            return
        }
        if (!idpSsoHelper.verifyJwt(jwt)) {
            responseWriter.writeUnauthorized(writer)
            return
        }
        val response = idpSsoAuthenticator.authenticate(jwt)
        if (response == null) {
            responseWriter.writeError(writer, null)
            return
        }
        // Success takes precedence over error. A response with neither field set gets nothing
        // written.
        if (response.success != null) {
            responseWriter.writeSuccess(writer, response)
            return
        }
        if (response.error != null) {
            responseWriter.writeError(writer, response)
        }
    }

    fun isSsoEnabled(): Boolean {
        return idpSsoHelper.isSsoConfigured()
    }

    /**
     * Calling it while the job is active does nothing. A null socket leaves serverJob and
     * serverSocket unchanged.
     */
    fun start() {
        if (serverJob?.isActive == true) {
            logger.debug("Server is currently running.")
            return
        }

        // Fetch the IdP public key before we start listening on the socket.
        idpPublicKeyRetriever.getPublicKey()

        // Attempt to get a socket for listening.
        val socket = idpSsoServerSocketFactory.getSocket()
        if (socket == null) {
            logger.error("Server socket not created. All ports are busy")
            return
        }
        serverSocket = socket

        // The job runs in appScope, so it also stops if that scope is cancelled.
        serverJob = appScope.launch(dispatcherProvider.unavailableCatalog()) {
            logger.info("Server started successfully")
            startInternal()
        }
    }

    private suspend fun startInternal() {
        // Checked once per accepted connection, so cancellation takes effect after the current
        // accept returns.
        while (coroutineContext.isActive) {
            try {
                logger.debug("Start listening new socket connection")
                withContext(dispatcherProvider.unavailableCatalog()) {
                    // use closes the client socket after handling, and is skipped when accept()
                    // returns null.
                    serverSocket?.accept().use { clientSocket ->
                        logger.debug("Got new socket connection")
                        if (clientSocket != null) {
                            handleSocket(clientSocket)
                        } else {
                            logger.error("Client Socket is null")
                        }
                    }
                }
            } catch (e: CancellationException) {
                logger.debug("Coroutine was cancelled")
                // Rethrown so the coroutine ends as cancelled rather than being treated as an
                // accept failure.
                throw e
            } catch (e: Exception) {
                // e.g. the server socket was closed by stop() while waiting for a connection
                logger.error("Got exception while accepting a new connection", e)
                break
            }
        }
    }

    fun stop() {
        logger.debug("Got stop server call")
        try {
            // The job is cancelled before the socket is closed, so the accept exception that
            // follows leaves the loop instead of being retried.
            serverJob?.cancel()
            serverJob = null
            serverSocket?.close()
        } catch (e: IOException) {
            logger.error("Error while stopping server {}", e.message)
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(IdpSsoServer::class.java)
        private const val HTTP_GET_METHOD = "GET"
        private const val GET_PREFIX_LENGTH = 4
        private const val AUTH_PATH = "/auth"
        /**
         * 32767 chars, the maximum size of one request read.
         */
        private const val BUFFER_SIZE = Short.MAX_VALUE.toInt()
        private val allowedMethods = listOf("GET", "POST", "PUT", "DELETE", "HEAD", "PATCH", "OPTIONS")
    }
}
