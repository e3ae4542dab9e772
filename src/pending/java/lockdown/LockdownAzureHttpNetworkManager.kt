/*
 * Fetches a user's group memberships from Microsoft Graph and turns them into a
 * LockdownUserDetails2. getUserDetails gets the user id from the access token through
 * JwtUserResolver, posts to the getMemberGroups endpoint with a bearer header, parses the returned
 * ids and builds the user. A blank id or an absent or empty group list yields a fallback user with
 * code 417 instead. Network failures are logged and mapped to null, and parsing failures to an
 * empty list; both lead to the fallback.
 */
package lockdown

import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpException
import app.download.HttpStatusException
import app.http.HttpResponse
import app.lockdown.LockdownUserDetails2
import com.google.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import net.quaritor.ssl.TrustManagerStrategy
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class LockdownAzureHttpNetworkManager @Inject constructor(
    httpClientProvider: HttpClientFactory,
    private val lockdownAzureAuthResponseParser: JwtUserResolver,
) : BaseHttpCommand(httpClientProvider, CoroutineScope(Dispatchers.IO)) {
    /**
     * Converts timeoutSeconds to milliseconds, so 10 s gives 10,000; the result is used for both
     * the connect and the read timeout.
     */
    private fun getTimeoutMillis(): Int = TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong()).toInt()
    /**
     * Runs the synchronous post on the calling coroutine's thread and resumes with the response,
     * which may be null. An exception is logged and rethrown out of the block, so it reaches the
     * caller of postRequest.
     */
    private suspend fun postRequest(
        url: String,
        headers: Map<String, String>,
        body: ByteArray
    ): HttpResponse? = suspendCancellableCoroutine { continuation ->
        try {
            val requestUrl = URL(url)
            val client = httpClient.getSynchronousClientWithBaseUrl(requestUrl, TrustManagerStrategy.UNIFIED)
            client.connectTimeout = getTimeoutMillis()
            client.readTimeout = getTimeoutMillis()
            headers.entries.forEach {
                client.addHeader(it.key, it.value)
            }

            // URL.file is the path plus query, sent relative to the base URL the client was built
            // with.
            val response = client.post(requestUrl.file, "application/x-www-form-urlencoded", body)
            if (response == null) {
                logger.debug("Network call response is null for url: {}", url)
            } else {
                logger.debug("StatusCode: {}, URL: {}", response.statusCode, url)
            }
            // Resuming only while active avoids resuming a continuation that has already been
            // cancelled.
            if (continuation.isActive) {
                continuation.resume(response)
            }
        } catch (e: Exception) {
            logger.error("Exception while posting request for url: $url", e)
            throw e
        }
    }

    /**
     * Asks Microsoft Graph for the ids of the groups the user is a member of.
     */
    private suspend fun getUserGroupIds(accessToken: String, userId: String): List<String>? {
        val getMemberGroupsEndpoint = "$graphBaseUrl/users/$userId/getMemberGroups"
        val headers = mapOf(
            "Authorization" to "$bearerPrefix$accessToken",
            "Content-Type" to "application/json",
        )
        // A thrown exception returns null here, while a response that later fails to parse gives
        // an empty list; getUserDetails treats both as having no groups.
        val response: HttpResponse? = try {
            postRequest(getMemberGroupsEndpoint, headers, requestBody)
        } catch (e: Exception) {
            logger.error(exceptionPrefix, e)
            return null
        }
        return parseGroupIds(response)
    }

    private fun parseGroupIds(response: HttpResponse?): List<String> {
        return try {
            val jsonResponse: String = extractBody(response)
            lockdownAzureAuthResponseParser.parseGroupIds(jsonResponse)
        } catch (e: Exception) {
            logger.error(exceptionPrefix, e)
            emptyList()
        }
    }

    /**
     * Only a success response yields its body; a null, error or other status throws, and
     * parseGroupIds catches it.
     */
    private fun extractBody(response: HttpResponse?): String {
        if (response == null) {
            throw HttpException("Response is null")
        } else if (BaseHttpCommand.isSuccess(response)) {
            return response.body!!
        } else if (BaseHttpCommand.isError(response)) {
            throw HttpStatusException(response.errorMessage, response.errorDetails, response.statusCode)
        } else {
            throw HttpStatusException("Unknown response exception", response.errorDetails, response.statusCode)
        }
    }

    suspend fun getUserDetails(accessToken: String, userName: String): LockdownUserDetails2 {
        val userId = lockdownAzureAuthResponseParser.extractObjectId(accessToken)
        if (userId.isBlank()) {
            logger.warn("Missing 'oid' claim in JWT. Cannot identify user.")
            return lockdownAzureAuthResponseParser.buildFallbackUser("", 417)
        }
        val userGroupIds = getUserGroupIds(accessToken, userId)
        if (userGroupIds == null || userGroupIds.isEmpty()) {
            logger.warn("No group memberships found for userId=$userId. Returning fallback user object.")
            return lockdownAzureAuthResponseParser.buildFallbackUser(userId, 417)
        }
        val lockdownUserDetails2 = lockdownAzureAuthResponseParser.buildUser(userId, accessToken, userName, userGroupIds)
        return lockdownUserDetails2
    }

    companion object {
        private const val graphBaseUrl = "https://graph.microsoft.com/v1.0"
        private const val timeoutSeconds = 10
        private const val bearerPrefix = "Bearer "
        private const val securityEnabledBody = "{ \"securityEnabledOnly\": true }"
        private const val exceptionPrefix = "Exception is: "
        private val logger: Logger = LoggerFactory.getLogger(LockdownAzureHttpNetworkManager::class.java)
        /**
         * The body is encoded once, and the same byte array is sent on every group request.
         */
        private val requestBody = securityEnabledBody.toByteArray(Charset.forName("UTF-8"))
    }
}
