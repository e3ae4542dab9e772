/*
 * Posts the CSRF token from OAuthCodeRequestParams, as the form field CSRFToken, to that params'
 * URL and turns the reply into a relative URI. The blocking request runs on the dispatcher from
 * dispatcherProvider inside suspendCancellableCoroutine. The caller resumes with the URI or with
 * the exception. Only a 404 reply is accepted, and the URI is built from its Location header.
 */
package velbevan

import app.catalog.provider.CatalogSource
import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpException
import app.http.HttpResponse
import app.http.RequestParameters
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.quaritor.ssl.TrustManagerStrategy

class VelbeVanAuthenticationPostHttpNetworkManager @Inject constructor(
    provider: HttpClientFactory,
    private val dispatcherProvider: CatalogSource
) : BaseHttpCommand(provider, CoroutineScope(dispatcherProvider.unavailableCatalog())) {

    suspend fun handleRedirectToCodeEndpoint(oAuthCodeRequestParams: OAuthCodeRequestParams): URI {
        return withContext(dispatcherProvider.unavailableCatalog()) {
            suspendCancellableCoroutine { continuation ->
                try {
                    // The full URL sets the client's base; only its path and query (file) go into
                    // the POST call.
                    val codeRequestUrl = URL(oAuthCodeRequestParams.url)
                    val httpClient = httpClient.getSynchronousClientWithBaseUrl(codeRequestUrl, TrustManagerStrategy.UNIFIED)
                    val timeoutMs = TimeUnit.MINUTES.toMillis(TIMEOUT_MINUTES).toInt()
                    httpClient.connectTimeout = timeoutMs
                    httpClient.readTimeout = timeoutMs
                    val postParams = RequestParameters().also { it.put("CSRFToken", oAuthCodeRequestParams.csrfToken) }

                    val httpResponse = httpClient.post(
                        codeRequestUrl.file,
                        postParams
                    )

                    if (!continuation.isCancelled) {
                        // A result that arrives after cancellation is not delivered. A failure in
                        // the URL, the request or extractRedirectUri resumes the caller with that
                        // exception.
                        continuation.resume(extractRedirectUri(httpResponse))
                    }
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    companion object {
        private const val TIMEOUT_MINUTES = 1L
        private const val NOT_FOUND_STATUS = 404L

        @Throws(HttpException::class)
        private fun extractRedirectUri(response: HttpResponse?): URI {
            var codeUri = ""

            if (response == null) {
                throw HttpException("Response object from the server is null.")
            }

            // Any status but 404, including 2xx and redirect codes, is an error.
            if (response.statusCode.toLong() != NOT_FOUND_STATUS) {
                throw HttpException(String.format("Expected 404 not found response, but instead was status %s.", response.statusCode))
            }

            return try {
                codeUri = java.net.URL(response.locationHeader).file.replaceFirst("/".toRegex(), "")

                java.net.URI(codeUri)
            } catch (e: MalformedURLException) {
                throw HttpException(String.format("Cannot parse %s to URL: %s", response.locationHeader, e.message))
            } catch (e: URISyntaxException) {
                throw HttpException(String.format("Cannot parse %s to URI: %s", codeUri, e.message))
            }
        }
    }
}
