/*
 * Fetches an enterprise identifier from a server over HTTP, using the URL, token and enrollment
 * values held in a ServerConfig. lookupIdentity moves onto the dispatcher supplied by
 * dispatcherProvider and runs requestOrganizationId. That method builds a blocking client with
 * one-minute timeouts and an optional bearer header, then queries the organization id path. If
 * that answer is null, 404 or 403, it queries the enterprise path with the same parameters. The
 * final response becomes an EnterpriseIdentifier when isJsonResponse accepts it, and one of
 * several exceptions otherwise.
 */
package enrollment.organizationid

import app.accounts.ConnectionSettings
import app.catalog.provider.CatalogSource
import app.config.ServerConfig
import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpException
import app.download.HttpStatusException
import app.enrollment.config.EnrollmentConstants
import failures.EnrollmentFailure
import app.http.RequestParameters
import app.http.HttpClient
import app.http.HttpResponse
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import app.provisioning.model.ErrorResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.quaritor.ssl.TrustManagerStrategy
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TallaZoOrganizationIdHttpNetworkManager @Inject constructor(
    private val connectionSettings: ConnectionSettings,
    provider: HttpClientFactory,
    private val dispatcherProvider: CatalogSource
) : BaseHttpCommand(provider, CoroutineScope(dispatcherProvider.unavailableCatalog())),
    IdentityLookup {

    override suspend fun lookupIdentity(requestModel: ServerConfig): EnterpriseIdentifier =
        withContext(dispatcherProvider.unavailableCatalog()) {
            requestOrganizationId(requestModel)
        }

    /**
     * The agent unique id is always sent, falling back to an empty string through or. The
     * ServerConfig fields map by position rather than by name: port becomes the rule id, host the
     * enrollment pin and path the rule tag. Each of these is added only when it is non-null.
     */
    private fun createRequestParams(requestModel: ServerConfig): RequestParameters {
        val requestPararms = RequestParameters()
        requestPararms.add(
            QUERY_PARAM_AGENT_UNIQUE_ID,
            connectionSettings.deviceId.or("")
        )
        // The port value passes through toInt before being turned back into text, so the query
        // carries a plain integer string.
        requestModel.port?.let { ruleId ->
            requestPararms.add(
                QUERY_PARAM_ADD_DEVICE_RULE_ID,
                ruleId.toInt().toString()
            )
        }
        requestModel.host?.let { enrollmentPolicyPin ->
            requestPararms.add(
                QUERY_PARAM_ENROLLMENT_PIN,
                enrollmentPolicyPin
            )
        }
        requestModel.path?.let { tag ->
            requestPararms.add(
                QUERY_PARAM_ADD_DEVICE_RULE_TAG,
                tag
            )
        }

        return requestPararms
    }

    /**
     * The blocking calls run inline inside suspendCancellableCoroutine. Cancellation is checked
     * after each request, so a cancelled caller is never resumed with a parsed result. Any
     * throwable from the client or the parser reaches the caller through resumeWithException.
     */
    private suspend fun requestOrganizationId(requestModel: ServerConfig): EnterpriseIdentifier =
        suspendCancellableCoroutine { continuation ->
            try {
                val client = httpClient.getSynchronousClientWithBaseUrl(
                    requestModel.url,
                    TrustManagerStrategy.UNIFIED)
                    .applyTimeouts()
                    .applyAuthHeader(requestModel.name)
                // Declared var so the fallback request can replace the first response.
                var httpResponse: HttpResponse? =
                    client.sendRequest(
                        PATH_GETTING_ORG_ID,
                        createRequestParams(requestModel)
                    )
                if (!continuation.isCancelled) {
                    // Fall back to the enterprise endpoint when the organization id endpoint is missing or forbidden
                    if (httpResponse == null || httpResponse.isNotFoundOrForbidden()) {
                        // The same client is reused, so the timeouts and Authorization header
                        // carry over. The parameters are rebuilt from the same ServerConfig.
                        httpResponse = client.sendRequest(
                            PATH_DEPRECATED_GET_ORG_ID,
                            createRequestParams(requestModel)
                        )
                    }
                    if (!continuation.isCancelled) {
                        val gson: Gson = GsonBuilder().serializeNulls().create()
                        continuation.resume(httpResponse.parseResponseBody(gson))
                    }
                }
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
            }
        }

    /**
     * Connect and read timeouts are both set to one minute, converted with toInt for the setters.
     */
    private fun HttpClient.applyTimeouts(): HttpClient {
        setConnectTimeout(EnrollmentConstants.ONE_MINUTE_IN_MILLIS.toInt())
        setReadTimeout(EnrollmentConstants.ONE_MINUTE_IN_MILLIS.toInt())
        return this
    }

    /**
     * Takes the token from ServerConfig.name and adds the header only for a non-null, non-empty
     * value; for example, "abc" yields "Bearer abc".
     */
    private fun HttpClient.applyAuthHeader(accessToken: String?): HttpClient {
        accessToken?.takeUnless { it.isEmpty() }?.let {
            addHeader(HTTP_HEADER_AUTHORIZATION, HTTP_HEADER_AUTH_PREFIX + it)
        }
        return this
    }

    /**
     * Branch order decides the outcome. Null comes first, then a JSON response is parsed as the
     * identifier, then 404 or 403 becomes IdentityException. A 401 with a body is read as a list
     * of ErrorResponse, and its first entry is thrown as EnrollmentFailure. Anything else becomes
     * HttpStatusException.
     */
    private fun HttpResponse?.parseResponseBody(gson: Gson): EnterpriseIdentifier =
        when {
            this == null ->
                throw HttpException(ERROR_MESSAGE_RESPONSE_IS_NULL)
            isJsonResponse(this) -> gson.fromJson(this.body, EnterpriseIdentifier::class.java)
            isNotFoundOrForbidden() ->
                throw IdentityException(ERROR_MESSAGE_STATUS_CODE_404)
            // If the body parses to an empty list, get(0) throws IndexOutOfBoundsException, which
            // this catch does not handle. Only malformed JSON is rewrapped, with the response's
            // errorMessage appended.
            isUnauthorizedWithBody() -> {
                try {
                    gson
                        .fromJson<List<ErrorResponse>>(
                            body,
                            object : TypeToken<List<ErrorResponse>>() {}.type
                        )
                        .get(0)
                        .let { throw EnrollmentFailure(it) }
                } catch (e: JsonSyntaxException) {
                    throw JsonSyntaxException(
                        "$ERROR_MESSAGE_INVALID_JSON_SYNTAX: " + errorMessage,
                        e
                    )
                }
            }
            else -> throw buildHttpException(this)
        }

    private fun HttpResponse.isUnauthorizedWithBody(): Boolean =
        !isSuccess && statusCode == HTTP_STATUS_CODE_401 && body.isNotEmpty()

    /**
     * Used twice: to trigger the fallback request, and to pick the not-found exception for the
     * final response.
     */
    private fun HttpResponse.isNotFoundOrForbidden(): Boolean =
        !isSuccess && (statusCode == HTTP_STATUS_CODE_404 ||
                statusCode == HTTP_STATUS_CODE_403)

    /**
     * Uses errorMessage only when hasResponseBody reports a body; otherwise a fixed message is
     * used, together with the URL and status code.
     */
    private fun buildHttpException(response: HttpResponse): HttpStatusException =
        HttpStatusException(
            if (hasResponseBody(response)) response.errorMessage
            else ERROR_NO_MESSAGE_RECEIVED,
            response.url,
            response.statusCode
        )

    companion object {
        // The first path is tried first; the second is queried only when the first gives no
        // response, 404 or 403.
        private const val PATH_GETTING_ORG_ID = "/mc/enrollments/android/organizationId"
        private const val PATH_DEPRECATED_GET_ORG_ID = "/mc/enrollments/android/enterprise"

        private const val QUERY_PARAM_AGENT_UNIQUE_ID = "agentUniqueId"
        private const val QUERY_PARAM_ENROLLMENT_PIN = "enrollmentPolicyPin"
        private const val QUERY_PARAM_ADD_DEVICE_RULE_ID = "addDeviceRuleId"
        private const val QUERY_PARAM_ADD_DEVICE_RULE_TAG = "addDeviceRuleTag"

        private const val HTTP_STATUS_CODE_401 = 401
        private const val HTTP_STATUS_CODE_403 = 403
        private const val HTTP_STATUS_CODE_404 = 404

        private const val HTTP_HEADER_AUTHORIZATION = "Authorization"
        private const val HTTP_HEADER_AUTH_PREFIX = "Bearer "
        private const val ERROR_MESSAGE_RESPONSE_IS_NULL = "Response object from the server is null."
        private const val ERROR_MESSAGE_INVALID_JSON_SYNTAX = "Response body is an invalid json syntax"
        private const val ERROR_NO_MESSAGE_RECEIVED = "Could not retrieve response message; Response has no body!"
        private const val ERROR_MESSAGE_STATUS_CODE_404 =
            "Could not retrieve organization id; Organization id was not found"
    }
}
