/*
 * Exchanges an OAuth 2.0 authorization code for an access token. fetchResource gets a synchronous
 * client bound to the token URL and sets its timeouts. It then passes the query string from
 * buildRequest to execute and turns the reply into an AccessToken with parseResponse. The work
 * runs inside suspendCancellableCoroutine on the catalog source's dispatcher, so any failure
 * surfaces to the caller as a thrown exception.
 */
package app.net

import auth.AccessToken
import app.catalog.provider.CatalogSource
import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpException
import app.download.HttpStatusException
import app.http.HttpResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.quaritor.ssl.TrustManagerStrategy
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 *
 * This class is used for fetching OAuth 2.0 tokens.
 *
 */
class TokenRequestManager @Inject constructor(
    provider: HttpClientFactory,
    private val dispatcherProvider: CatalogSource,
) : BaseHttpCommand(provider, CoroutineScope(dispatcherProvider.unavailableCatalog())),
    RemoteFetcher {

    override suspend fun fetchResource(
        authenticationUrl: URL,
        clientId: String,
        code: String,
        redirectUri: String,
    ): AccessToken {
        // Uses the same dispatcher that the base command's scope is built with.
        return withContext(dispatcherProvider.unavailableCatalog()) {
            // The body runs synchronously inside the coroutine. The continuation is resumed either
            // with the parsed token or, from the catch block, with the failure.
            suspendCancellableCoroutine<AccessToken> { continuation ->
                try {
                    val resultCode = provider.getSynchronousClientWithBaseUrl(
                        authenticationUrl,
                        TrustManagerStrategy.UNIFIED
                    )
                    // SOCKET_TIMEOUT_MINUTES of 1 converts to 60000 ms, and that value is applied
                    // to both the connect and the read timeout.
                    val socketTimeoutMillisecond =
                        TimeUnit.MINUTES.toMillis(SOCKET_TIMEOUT_MINUTES).toInt()
                    resultCode.connectTimeout = socketTimeoutMillisecond
                    resultCode.readTimeout = socketTimeoutMillisecond
                    val className = buildRequest(
                        authenticationUrl,
                        clientId,
                        code,
                        redirectUri
                    )
                    val preparedResponse = resultCode.execute(className, null)
                    // If the coroutine was cancelled while the request ran, the response is
                    // discarded unparsed and the coroutine ends with its cancellation.
                    if (!continuation.isCancelled) {
                        // serializeNulls only changes how Gson writes JSON, so parsing uses Gson's
                        // default field mapping.
                        val builder = GsonBuilder().serializeNulls().create()
                        continuation.resume(
                            parseResponse(
                                builder,
                                preparedResponse
                            )
                        )
                    }
                } catch (e: Throwable) {
                    // Catching Throwable also forwards the HttpException and HttpStatusException
                    // thrown by parseResponse, plus any Gson parse error, to the caller of
                    // fetchResource.
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    companion object {
        private const val SOCKET_TIMEOUT_MINUTES = 1L

        /**
         * Builds the token request path for the authorization code grant.
         */
        private fun buildRequest(url: URL, clientId: String, code: String, redirectUri: String): String {
            // Only the URL path is used here, so the host comes from the client's base URL. For
            // example, path "/token" gives
            // "/token?grant_type=authorization_code&code=C&client_id=I&redirect_uri=R". Values are
            // URL-encoded before they are appended.
            return StringBuilder()
                .append(url.path)
                .append("?")
                .append("grant_type=authorization_code")
                .append("&")
                .append("code")
                .append("=")
                .append(URLEncoder.encode(code, "UTF-8"))
                .append("&")
                .append("client_id")
                .append("=")
                .append(URLEncoder.encode(clientId, "UTF-8"))
                .append("&")
                .append("redirect_uri")
                .append("=")
                .append(URLEncoder.encode(redirectUri, "UTF-8"))
                .toString()
        }

        /**
         * Parses the access token from the [HttpResponse] object.
         */
        @Throws(HttpException::class)
        private fun parseResponse(gson: Gson, preparedResponse: HttpResponse?): AccessToken {
            // A missing response object is reported as HttpException rather than parsed.
            val snackMessageHolder = preparedResponse ?: throw HttpException("Response object from the server is null.")
            // Only a response with a body that is not an error is parsed as a token.
            if (hasResponseBody(snackMessageHolder) && !isErrorResponse(snackMessageHolder)) {
                // Gson maps the JSON body onto AccessToken. A malformed body throws here, and
                // fetchResource's catch block forwards that error.
                val sepaAccessToken = gson.fromJson(snackMessageHolder.body, AccessToken::class.java)
                return sepaAccessToken
            } else if (isErrorResponse(snackMessageHolder)) {
                // An error response takes this branch even when it has a body, and carries the
                // server's error message, status code and headers.
                throw HttpStatusException(snackMessageHolder.errorMessage, snackMessageHolder.statusCode, snackMessageHolder.headers)
            } else {
                // Reached only for a non-error response with no body.
                throw HttpStatusException("Response has no body!", snackMessageHolder.statusCode, snackMessageHolder.headers)
            }
        }
    }


}
