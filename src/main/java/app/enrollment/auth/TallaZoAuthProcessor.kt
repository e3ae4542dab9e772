/*
 * Handles both halves of an SSO authorization-code flow. It first builds an authorization URL from
 * the endpoint, client id, scope and the fixed custom-scheme redirect URI. It then parses the
 * redirect URI that comes back, extracting the code or turning an error into an exception, and
 * passes the code to the fetcher to resolve the returned string. Both public methods run on the
 * dispatcher from dispatcherProvider.fallbackCatalog(). The second step is refused outright once
 * the device is already configured.
 */
package app.enrollment.auth

import app.auth.config.SsoEndpoints
import app.catalog.provider.CatalogSource
import common.exceptions.AuthCodeException
import common.exceptions.AuthenticationException
import common.exceptions.ConfigurationException
import com.google.inject.Inject
import content.fetch.ContentFetcher
import enrollment3.TallaZoRepository
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.norvilor.UrlFormEncoder
import org.slf4j.LoggerFactory
import java.net.URI
import java.net.URL

class TallaZoAuthProcessor @Inject constructor(
    private val authenticationRepository: ContentFetcher,
    private val newEnrollmentRepository: TallaZoRepository,
    private val dispatcherProvider: CatalogSource
) {
    companion object {
        private val log = LoggerFactory.getLogger(TallaZoAuthProcessor::class.java)

        const val SSO_REDIRECT_URI = "mdmclient://authentication/sso/"
        private const val PATH_SEPARATOR = "/"
        private const val EMPTY = ""
        private const val CODE_PARAM = "?code="
        private const val ERROR_PARAM = "?error="
        private const val MIN_REDIRECT_SEGMENTS = 2

        /**
         * Build up authorization URL
         */
        private suspend fun buildAuthorizationUrl(
            url: URL, clientId: String, scope: String
        ): URL = suspendCancellableCoroutine(fun(cont) {
              // Resumes immediately with the built URL, so the coroutine never really suspends;
              // nothing resumes it once it is cancelled.
              if (!cont.isCancelled) {
                  cont.resume(URL(url.toString() + "?response_type=code&client_id=" + UrlFormEncoder.escape2(clientId)
                          + "&scope=" + UrlFormEncoder.escape2(scope)
                          + "&redirect_uri=" + UrlFormEncoder.escape2(SSO_REDIRECT_URI)))
              }
        })

        @Throws(AuthenticationException::class, AuthCodeException::class)
        private fun parseRedirectUri(uri: URI): String {

            val url = uri.toString()

            // Split path
            val segmentedPath = url.split(PATH_SEPARATOR)

            // Throw if segmentation isn't consistent
            if (segmentedPath.size < MIN_REDIRECT_SEGMENTS) {
                // Fewer than 2 pieces means the string contained no "/" at all.
                throw AuthCodeException("Redirect path separation exception!")
            }

            // Code is the last part of the path
            val code = segmentedPath[segmentedPath.size - 1]

            val redirect = if (code.contains(CODE_PARAM)) {
                // It is Auth Code and process it
                getCodeParameter(code)
            } else if (code.contains(ERROR_PARAM)) {
                // OAuth returned an error, throw it
                throwAuthError(code)
            } else {
                throw AuthCodeException("Code not found.")
            }

            return redirect
        }

        @Throws(AuthCodeException::class)
        private fun getCodeParameter(code: String): String {
            // Removes every "?code=" occurrence from the piece, so "?code=xyz" becomes "xyz".
            val codeParam = code.replace(CODE_PARAM, EMPTY)

            if (codeParam.isEmpty()) {
                throw AuthCodeException("Authentication code is empty.")
            }

            return codeParam
        }

        @Throws(AuthenticationException::class, AuthCodeException::class)
        private fun throwAuthError(authError: String): Nothing {
            val authErrorCode = authError.replace(ERROR_PARAM, EMPTY)

            // "?error=" with nothing after it is reported as an AuthCodeException, like an empty
            // code.
            if (authErrorCode.isEmpty()) {
                throw AuthCodeException("Authentication code is empty.")
            } else if (authErrorCode == "user_cancelled_authentication") {
                throw AuthenticationException("Authentication is canceled by the user.")
            }

            val errMsg = String.format("Authentication error code %s is not supported.", authErrorCode)
            throw AuthCodeException(errMsg)
        }
    }

    /**
     * Process authorization URL
     */
    suspend fun processAuthUrlAndSaveAuthDataAsync(authReqViewModel: SsoEndpoints): URL = withContext(dispatcherProvider.fallbackCatalog()) {
        // The realm is passed as the client id and the token as the scope.
        val url = buildAuthorizationUrl(authReqViewModel.url, authReqViewModel.realm, authReqViewModel.token)
        // Called with the callback URL and realm after the URL is built; the built URL, not this
        // call's return value, is the method's result.
        authenticationRepository.fetchContent(authReqViewModel.callbackUrl, authReqViewModel.realm)
        url
    }

    /**
     * Process the authorization code from the redirect URI and receive the token
     */
    suspend fun processCodeAndReceiveTokenAsync(uri: URI): String? {
        // Checked on the caller's context before switching dispatchers, so an enrolled device gets
        // ConfigurationException without any parsing.
        if( this.newEnrollmentRepository.isDeviceConfigured() ) {
            // If code is processed when device is already enrolled
            log.warn("User is trying to authenticate and enroll after enrollment has been already done.")
            throw ConfigurationException()
        }

        return withContext(dispatcherProvider.fallbackCatalog()) {
            // Returns null instead of parsing when the coroutine has already been cancelled.
            if(!isActive) {
                return@withContext null
            }

            val redirect = parseRedirectUri(uri)

            // The extracted code and the fixed redirect URI go to resolveUrl, whose result is what
            // the method returns.
            this@TallaZoAuthProcessor.authenticationRepository.resolveUrl(redirect, URI(SSO_REDIRECT_URI))
        }
    }
}
