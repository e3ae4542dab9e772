/*
 * Posts an enrollment config as JSON to an enrollment URL and turns the reply into a
 * ProvisioningConfig or an exception. requestEnrollmentAsync moves onto the CatalogSource
 * dispatcher. There, sendEnrollmentRequest makes a blocking POST through a synchronous client from
 * BaseHttpCommand's httpClient and resumes with whatever parseResponse returns. parseResponse maps
 * a success body to ProvisioningConfig, a 401 or 403 body to EnrollmentFailure and any other reply
 * to HttpStatusException.
 */
package enrollment.restful.network

import com.google.gson.reflect.TypeToken
import app.catalog.provider.CatalogSource
import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpException
import app.download.HttpStatusException
import app.http.HttpResponse
import app.provisioning.model.EnrollmentConfig
import app.provisioning.model.ErrorResponse
import app.provisioning.model.ProvisioningConfig
import app.util2.StringUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.inject.Inject
import failures.EnrollmentFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.quaritor.ssl.TrustManagerStrategy
import com.google.gson.JsonSyntaxException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

class HttpEnrollmentNetworkManager
@Inject
constructor(private val dispatcherProvider: CatalogSource, httpClientProvider: HttpClientFactory) :
    BaseHttpCommand(httpClientProvider, CoroutineScope(dispatcherProvider.dispatcher())), EnrollmentNetworkManager {
    // The blocking request runs on the dispatcher from CatalogSource rather than on the caller's
    // context.
    override suspend fun requestEnrollmentAsync(enrollmentUrl: URL, authToken: String?, request: EnrollmentConfig): ProvisioningConfig =
        withContext(dispatcherProvider.dispatcher()) {
            sendEnrollmentRequest(enrollmentUrl, authToken, request)
        }

    // The block runs synchronously, so post blocks the thread; exceptions from it or from
    // parseResponse reach the caller, and cancellation does not interrupt the post.
    private suspend fun sendEnrollmentRequest(enrollmentUrl: URL, authToken: String?, request: EnrollmentConfig): ProvisioningConfig =
        suspendCancellableCoroutine { continuation ->
            val client = httpClient.getSynchronousClientWithBaseUrl(enrollmentUrl, TrustManagerStrategy.UNIFIED).apply {
                // 10 seconds becomes 10000 ms, used as both the connect and the read timeout.
                val timeout = TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS.toLong()).toInt()
                setConnectionTimeout(timeout)
                setReadTimeout(timeout)
                // A null or empty token sends no Authorization header; otherwise the header is
                // "Bearer " followed by the token.
                if (!authToken.isNullOrEmpty()) {
                    addHeader("Authorization", BEARER_PREFIX + authToken)
                }
            }
            // serializeNulls makes null fields of the request appear as JSON null rather than
            // being left out.
            val gson = GsonBuilder().serializeNulls().create()
            val uri = enrollmentUrl.getFile()
            val body = gson.toJson(request)
            val response = client.post(uri, "application/json", body.toByteArray(Charset.forName("UTF-8")))
            // If the coroutine was cancelled during the post, the response is dropped.
            if (continuation.isActive) {
                continuation.resume(parseResponse(gson, response))
            }
        }

    companion object {
        private const val TIMEOUT_SECONDS = 10
        private const val BEARER_PREFIX = "Bearer "

        @Throws(HttpException::class, EnrollmentFailure::class)
        private fun parseResponse(gson: Gson, response: HttpResponse?): ProvisioningConfig {
            if (response == null) {
                throw HttpException("Response object from the server is null.")
            }
            return when {
                // A success body is checked first, so a 401 or 403 reaches the next branch only
                // when the response is not a success.
                BaseHttpCommand.hasSuccessBody(response) -> {
                    gson.fromJson(response.getBody(), ProvisioningConfig::class.java)
                }
                response.isAuthFailure() -> {
                    // Throws either an EnrollmentFailure built from the first error entry or a
                    // JsonSyntaxException when the body is not a JSON list of errors.
                    throw try {
                        val type = object : TypeToken<List<ErrorResponse>>() {}.type
                        val content = gson.fromJson<List<ErrorResponse>>(response.getBody(), type)
                        EnrollmentFailure(content[0])
                    } catch (exception: JsonSyntaxException) {
                        // A JsonSyntaxException raised while parsing is rethrown with the response's error message
                        // attached.
                        JsonSyntaxException("Json syntax exception for response: ${response.getErrorMessage()}", exception)
                    }
                }
                BaseHttpCommand.hasErrorBody(response) -> {
                    throw HttpStatusException(response.getErrorMessage(), response.getStatusLine(), response.getStatusCode())
                }
                else -> {
                    // Reached when the reply is neither a success nor an auth failure and has no
                    // error body.
                    throw HttpStatusException("Response has no body!", response.getStatusLine(), response.getStatusCode())
                }
            }
        }

        /**
         * Verifies whether the response is an unsuccessful 401 or 403 that carries a body.
         */
        private fun HttpResponse.isAuthFailure(): Boolean =
            !isSuccess() && (getStatusCode() == 403 || getStatusCode() == 401) && !StringUtils.isEmpty(getBody())
    }
}
