/*
 * Fetches the anonymous authentication page with a blocking GET and turns it into
 * OAuthCodeRequestParams, made of the response URL and the CSRF token parsed from the HTML. The
 * request runs on the dispatcher from dispatcherProvider inside suspendCancellableCoroutine. The
 * suspending caller gets either the parsed params or the thrown exception. Those params are the
 * input the POST request to the code endpoint takes.
 */
package velbevan

import app.catalog.provider.CatalogSource
import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpException
import app.util2.HttpResponseUtils
import app.http.HttpResponse
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.quaritor.ssl.TrustManagerStrategy

class VelbeVanAuthenticationGetHttpNetworkManager @Inject constructor(
    provider: HttpClientFactory,
    private val dispatcherProvider: CatalogSource
) : BaseHttpCommand(provider, CoroutineScope(dispatcherProvider.unavailableCatalog())) {

    suspend fun handleRedirectToAnonymousEndpoint(authenticationUrl: URL): OAuthCodeRequestParams {
        return withContext(dispatcherProvider.unavailableCatalog()) {
            suspendCancellableCoroutine { continuation ->
                try {
                    val httpClient = httpClient.getSynchronousClientWithBaseUrl(authenticationUrl, TrustManagerStrategy.UNIFIED)
                    // One minute as 60000 ms, used for both the connect timeout and the read
                    // timeout.
                    val timeoutMs = TimeUnit.MINUTES.toMillis(TIMEOUT_MINUTES).toInt()
                    httpClient.connectTimeout = timeoutMs
                    httpClient.readTimeout = timeoutMs
                    val httpResponse = httpClient.get(
                        authenticationUrl.file,
                        null
                    )

                    // A response that arrives after cancellation is dropped instead of resumed.
                    // Any exception, including one from parsing, resumes the caller with that
                    // exception.
                    if (!continuation.isCancelled) {
                        continuation.resume(parseResponse(httpResponse))
                    }
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    companion object {
        private const val TIMEOUT_MINUTES = 1L

        /**
         * Compares the whole content-type value to text/html, ignoring case.
         */
        private fun isHtmlContentType(response: HttpResponse) = "text/html".equals(
            HttpResponseUtils.getContentType(HttpResponseUtils.getHeaders(response)), ignoreCase = true
        )

        @Throws(HttpException::class)
        private fun parseResponse(response: HttpResponse?): OAuthCodeRequestParams {
            var csrfToken: String

            if (response == null) {
                throw HttpException("Response object from the server is null.")
            }

            // The response needs both a successful status and an HTML content type; the error text
            // carries the status and the headers.
            if (!isStatusSuccessful(response) || !isHtmlContentType(response)) {
                val errorMessage = String.format(
                    "Expected html response, but instead was status %s with %s",
                    response.statusCode, HttpResponseUtils.getHeaders(response)
                )

                throw HttpException(errorMessage)
            }

            csrfToken = CsrfTokenExtractor.INSTANCE.extractToken(response.body)

            // An empty token from the extractor counts as a failure, so nothing is returned for
            // the POST step.
            if (csrfToken.isEmpty()) {
                throw HttpException("Could not parse CSRF token from HTML page.")
            }

            return OAuthCodeRequestParams(response.url, csrfToken)
        }
    }
}
