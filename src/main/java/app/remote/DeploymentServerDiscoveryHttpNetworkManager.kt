/*
 * Fetches a version descriptor from a given URL over HTTP and returns it as a VersionInfo.
 * download switches to the context returned by unavailableCatalog() and calls executeRequest.
 * executeRequest uses suspendCancellableCoroutine to turn the blocking client call into a
 * suspending result. For each call it builds a client from the URL and gives it a three-second
 * connect and read timeout. A success body is parsed with Gson and an empty success body yields
 * version 1.0.0, while a null response, an error status or any thrown exception resumes the caller
 * with an exception.
 */
package app.remote

import com.google.gson.GsonBuilder
import com.google.inject.Inject
import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpStatusException
import app.download.RequestException
import app.catalog.provider.CatalogSource
import app.discovery.model.VersionInfo
import net.quaritor.ssl.TrustManagerStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The same CatalogSource supplies both the scope handed to BaseHttpCommand and the context
 * download runs in, so all work here uses whatever unavailableCatalog() returns.
 */
class DeploymentServerDiscoveryHttpNetworkManager @Inject constructor(
    provider: HttpClientFactory,
    private val dispatcherProvider: CatalogSource,
) : RemoteFileDownloader,
    BaseHttpCommand(
        provider,
        CoroutineScope(dispatcherProvider.unavailableCatalog()),
    ) {
    companion object {
        private const val TIMEOUT_SECONDS = 3L
    }

    override suspend fun download(url: URL): VersionInfo =
        withContext(dispatcherProvider.unavailableCatalog()) {
            executeRequest(url)
        }

    private suspend fun executeRequest(url: URL): VersionInfo =
        suspendCancellableCoroutine { continuation ->
            try {
                // If the caller was cancelled before the request started, nothing is sent and the
                // continuation is left to the cancellation machinery.
                if (!continuation.isCancelled) {
                    val httpClient = provider.createClientForUrl(url, TrustManagerStrategy.UNIFIED)

                    // 3 seconds becomes 3000 milliseconds, converted to Int for both timeout
                    // setters.
                    val timeout = TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS).toInt()
                    httpClient.setConnectionTimeout(timeout)
                    httpClient.setReadTimeout(timeout)

                    // Only url.file, the path plus any query, is passed; the full URL was already
                    // given when the client was created.
                    val httpResponse = httpClient.sendRequest(url.file, null)
                    // Cancellation is checked again after the blocking call, so a caller cancelled
                    // mid-request is not resumed with a late result.
                    if (!continuation.isCancelled) {
                        when {
                            httpResponse == null ->
                                continuation.resumeWithException(
                                    RequestException(
                                        "Response object from the server is null.",
                                    ),
                                )

                            // content is asserted non-null here; a null body throws, and the catch
                            // below delivers that as the failure.
                            isSuccessResponse(httpResponse) ->
                                when (val responseContent = httpResponse.content!!) {
                                    // An empty body falls back to version 1.0.0
                                    "" ->
                                        continuation.resume(
                                            VersionInfo(
                                                1,
                                                0,
                                                0,
                                            ),
                                        )

                                    else ->
                                        continuation.resume(
                                            GsonBuilder().serializeNulls().create().fromJson(
                                                responseContent,
                                                VersionInfo::class.java,
                                            ),
                                        )
                                }

                            // Responses that are neither success nor error fall through to the
                            // branch below and are reported as a missing body with their status
                            // code and headers.
                            isErrorResponse(httpResponse) ->
                                continuation.resumeWithException(
                                    HttpStatusException(
                                        httpResponse.errorMessage,
                                        httpResponse.statusCode,
                                        httpResponse.headers,
                                    ),
                                )

                            else ->
                                continuation.resumeWithException(
                                    HttpStatusException(
                                        "Response has no body!",
                                        httpResponse.statusCode,
                                        httpResponse.headers,
                                    ),
                                )
                        }
                    }
                }
            } catch (exception: Exception) {
                // Exceptions from building the client, sending, the non-null assertion or Gson
                // parsing all reach the caller this way instead of escaping the callback.
                continuation.resumeWithException(exception)
            }
        }
}
