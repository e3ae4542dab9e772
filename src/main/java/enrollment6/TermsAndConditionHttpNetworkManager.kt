/*
 * Downloads the body of a terms-and-conditions page over HTTP by wrapping a blocking client call
 * in a suspending function. The request runs on the CatalogSource dispatcher with the unified
 * trust strategy and 30-second connect and read timeouts. A 200 response resumes with the body.
 * Any other status, including a missing response, fails with a ConfigurationException that wraps
 * an HttpException.
 */
package enrollment6

import app.catalog.provider.CatalogSource
import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpException
import app.error.ConfigurationException
import com.google.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.quaritor.ssl.TrustManagerStrategy
import kotlinx.coroutines.CoroutineScope
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class TermsAndConditionHttpNetworkManager @Inject constructor(
        provider: HttpClientFactory,
        private val dispatcherProvider:CatalogSource
) : BaseHttpCommand(provider, CoroutineScope(dispatcherProvider.unavailableCatalog())), NetworkManager {
    companion object {
        private const val TIMEOUT_SECONDS = 30;
    }

    /**
     * The blocking call runs inside the suspend block on the dispatcher thread, so cancelling the
     * coroutine does not interrupt the request itself.
     */
    override suspend fun requestPageData(termsAndConditionsPageUrl: URL): String? = withContext(dispatcherProvider.unavailableCatalog()) {
        suspendCancellableCoroutine { continuation ->
            try {
                // The client is built with the page URL as its base and then asked for that URL's
                // file part, the path plus any query.
                val httpResponse =
                        httpClient.getSynchronousClientWithBaseUrl(termsAndConditionsPageUrl, TrustManagerStrategy.UNIFIED).apply {
                            // 30 seconds becomes 30000 ms, narrowed to Int for the timeout
                            // setters.
                            val intTimeout = TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS.toLong()).toInt()
                            setConnectTimeout(intTimeout)
                            setReadTimeout(intTimeout)
                        }.get(termsAndConditionsPageUrl.file, null)

                // The blocking request may outlive a cancellation; a cancelled request is not resumed
                if (!continuation.isCancelled) {
                    // A null response gives a null status, which falls to the else branch as "Http
                    // status code: null".
                    val statusCode: Int? = httpResponse?.statusCode
                    when (statusCode) {
                        200 -> continuation.resume(httpResponse.body)
                        else -> continuation.resumeWithException(ConfigurationException(HttpException(("Http status code: $statusCode"))))
                    }
                }
            } catch (throwable: Throwable) {
                // Failures in building the client or in the request surface to the caller as the
                // thrown exception itself.
                continuation.resumeWithException(throwable)
            }
        }
    }

}
