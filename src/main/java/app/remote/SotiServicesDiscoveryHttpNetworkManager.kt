/*
 * Looks up discovery data for an enrollment ID and returns it as a DiscoveryResponse. fetchInfo
 * and fetchDetails differ only in the base URL they pass, and both run in the context from
 * unavailableCatalog(). Both delegate to executeRequest with the same path built from the ID.
 * executeRequest creates a client for the base URL, sets a three-second connect and read timeout
 * and a JSON Content-Type header, sends the path, and bridges the blocking result into the
 * coroutine. Only a success response with a non-empty body returns a value. An empty body, a null
 * response, an error status or a thrown exception each resume the caller with an exception.
 */
package app.remote

import com.google.gson.GsonBuilder
import com.google.inject.Inject
import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpStatusException
import app.download.RequestException
import app.catalog.provider.CatalogSource
import app.discovery.model.DiscoveryResponse
import net.quaritor.ssl.TrustManagerStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SotiServicesDiscoveryHttpNetworkManager @Inject constructor(
    provider: HttpClientFactory,
    private val dispatcherProvider: CatalogSource,
) : RemoteInfoClient,
    BaseHttpCommand(
        provider,
        CoroutineScope(dispatcherProvider.unavailableCatalog()),
    ) {
    companion object {
        private const val PRODUCTION_URL = "https://enrollment-discovery.example"
        private const val TEST_URL = "https://enrollment-discovery-test.example"
        /**
         * The enrollment ID is appended as-is with no encoding, so ID abc gives
         * /discovery/enrollment/android/abc.
         */
        private const val ENROLLMENT_PATH_PREFIX = "/discovery/enrollment/android/"
        private const val TIMEOUT_SECONDS = 3L
    }

    /**
     * The request is identical to fetchDetails except that it goes to TEST_URL, so which
     * environment is reached depends only on which method the caller picks.
     */
    override suspend fun fetchInfo(enrollmentId: String): DiscoveryResponse =
        withContext(dispatcherProvider.unavailableCatalog()) {
            executeRequest(
                url = TEST_URL,
                path = "$ENROLLMENT_PATH_PREFIX$enrollmentId",
            )
        }

    override suspend fun fetchDetails(enrollmentId: String): DiscoveryResponse =
        withContext(dispatcherProvider.unavailableCatalog()) {
            executeRequest(
                url = PRODUCTION_URL,
                path = "$ENROLLMENT_PATH_PREFIX$enrollmentId",
            )
        }

    private suspend fun executeRequest(url: String, path: String): DiscoveryResponse = suspendCancellableCoroutine { continuation ->
        try {
            if (!continuation.isCancelled) {
                // The base URL string is parsed here, so a malformed value throws
                // MalformedURLException, which the catch below passes to the caller.
                val httpClient = provider.createClientForUrl(URL(url), TrustManagerStrategy.UNIFIED)

                // 3 seconds becomes 3000 milliseconds, used for both connect and read.
                val timeout = TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS).toInt()
                httpClient.setConnectionTimeout(timeout)
                httpClient.setReadTimeout(timeout)
                httpClient.addHeader("Content-Type", "application/json")

                // Only the path is sent, because the base URL was supplied when the client was
                // created.
                val httpResponse = httpClient.sendRequest(path, null)
                // The second cancellation check stops a caller that was cancelled during the
                // blocking call from being resumed.
                if (!continuation.isCancelled) {
                    when {
                        httpResponse == null ->
                            continuation.resumeWithException(
                                RequestException(
                                    "Response object from the server is null.",
                                ),
                            )

                        // Here an empty success body is a failure rather than a default value, and
                        // a null body throws at the non-null assertion and is caught below.
                        isSuccessResponse(httpResponse) ->
                            when (val responseContent = httpResponse.content!!) {
                                "" ->
                                    continuation.resumeWithException(
                                        HttpStatusException(
                                            "Response body is empty!",
                                            httpResponse.statusCode,
                                            httpResponse.headers,
                                        ),
                                    )

                                else ->
                                    continuation.resume(
                                        GsonBuilder().serializeNulls().create().fromJson(
                                            responseContent,
                                            DiscoveryResponse::class.java,
                                        ),
                                    )
                            }

                        // Error responses carry the server's error message; any other non-success
                        // status falls to the branch below with a generic message.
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
            // Exceptions from URL parsing, sending, the non-null assertion or Gson parsing are all
            // delivered to the caller through the continuation.
            continuation.resumeWithException(exception)
        }
    }
}
