/*
 * Calls an identity provider over HTTP for lockdown sign-in. It exchanges an authorization code
 * for user details, validates an NFC tag identifier, and can associate a tag with a user. Each
 * public suspend method builds headers and a UTF-8 body, posts them through sendRequest to a path
 * joined to the base URL, and passes the response to helpers that delegate parsing to the injected
 * AuthResponseParser. Send failures are logged and become a null response, which resolveStatusCode
 * treats as status 500, so results come back as fallback or empty values instead of exceptions.
 */
package lockdown.auth

import android.util.Base64
import app.download.BaseHttpCommand
import app.download.HttpClientFactory
import app.download.HttpException
import app.download.HttpStatusException
import app.http.HttpClient
import app.http.HttpClientException
import app.http.HttpResponse
import app.lockdown.ErrorBody
import app.lockdown.ErrorCode
import app.lockdown.LockdownNfcValidateResponse
import app.lockdown.LockdownUserDetails2
import toast.ToastManager
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import net.quaritor.mobicontrol.core.R
import net.quaritor.ssl.TrustManagerStrategy
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

class LockdownIdpHttpNetworkManager @Inject constructor(
    httpClientProvider: HttpClientFactory,
    private val lockdownIdpAuthResponseParser: AuthResponseParser,
    private val toastManager: ToastManager,
) : BaseHttpCommand(httpClientProvider, CoroutineScope(Dispatchers.IO)) {

    suspend fun getUserDetailsByAuthCode(
        clientId: String,
        clientSecret: String,
        baseUrl: String,
        redirectUri: String,
        authCode: String,
        identifier: String,
    ): LockdownUserDetails2 {
        // Credentials are joined as "clientId:clientSecret", UTF-8 encoded, then Base64 encoded
        // with NO_WRAP so no line break lands in the header value; for example, "a:b" becomes
        // "YTpi".
        val basicCreds =
            Base64.encodeToString("$clientId:$clientSecret".toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)

        val headers = mapOf(
            "Authorization" to BASIC_PREFIX + basicCreds,
            "Content-Type" to "application/x-www-form-urlencoded",
        )

        // redirectUri and authCode are form-encoded, so an & or = inside them cannot split into
        // extra form fields.
        val content = "grant_type=authorization_code&redirect_uri=${urlEncode(redirectUri)}&code=${urlEncode(authCode)}"
            .toByteArray(charset = Charset.forName("UTF-8"))

        // Catching the exception here turns a connection failure into a null response, which
        // doProcessTokenByAuthCodeResponse maps to fallbackResult(500).
        val r = try {
            sendRequest(withTrailingSlash(baseUrl) + TOKEN_PATH, headers, content)
        } catch (ex: Exception) {
            LOG.error(EXCEPTION_MESSAGE_PREFIX, ex)
            null
        }

        return doProcessTokenByAuthCodeResponse(r, baseUrl, identifier)
    }

    /**
     * Makes two requests: a client-credentials token fetch, then a bearer-authorised POST to the
     * validate path. If the token is null or empty, it returns emptyResult(400) without sending
     * the second request. The default empty userPin leaves the UserPin field out of the body.
     */
    suspend fun getUserDetailsByNfcTag(
        identifier: String,
        clientId: String,
        clientSecret: String,
        baseUrl: String,
        userPin: String = "",
    ): LockdownNfcValidateResponse {
        val accessToken = fetchAccessToken(clientId, clientSecret, baseUrl)

        if (accessToken.isNullOrEmpty()) {
            return lockdownIdpAuthResponseParser.emptyResult(400)
        }

        val headers = mapOf(
            "api-version" to "2.0",
            "Content-Type" to "application/json",
            "Cache-Control" to "no-cache",
            "Authorization" to BEARER_PREFIX + accessToken,
        )

        // JSONObject.quote adds quotes and escapes the value; for example, identifier 123 with pin
        // 42 gives {"Identifier":"123", "UserPin":"42"}.
        val jsonBody = if (userPin.isEmpty()) {
            """{"Identifier":${JSONObject.quote(identifier)}}"""
        } else {
            """{"Identifier":${JSONObject.quote(identifier)}, "UserPin":${JSONObject.quote(userPin)}}"""
        }

        val content = jsonBody.toByteArray(charset = Charset.forName("UTF-8"))

        val r = try {
            sendRequest(withTrailingSlash(baseUrl) + NFC_VALIDATE_PATH, headers, content)
        } catch (ex: Exception) {
            LOG.error(EXCEPTION_MESSAGE_PREFIX, ex)
            null
        }

        return parseUserDetailsResponse(r)
    }

    /**
     * Uses the client_credentials grant with the NFC scope and sends the client id and secret in
     * the form body instead of a Basic header. It returns null when the send fails or when the
     * body cannot be read or parsed.
     */
    private suspend fun fetchAccessToken(
        clientId: String,
        clientSecret: String,
        baseUrl: String,
    ): String? {
        // The scope is a constant and is sent unencoded, while the caller-supplied id and secret
        // are form-encoded.
        val formBody =
            "Scope=$NFC_SCOPE&grant_type=client_credentials&client_id=${urlEncode(clientId)}&client_secret=${urlEncode(clientSecret)}"
                .toByteArray(charset = Charset.forName("UTF-8"))

        val headers = mapOf("Content-Type" to "application/x-www-form-urlencoded")

        val r = try {
            sendRequest(withTrailingSlash(baseUrl) + TOKEN_PATH, headers, formBody)
        } catch (ex: Exception) {
            LOG.error(EXCEPTION_MESSAGE_PREFIX, ex)
            null
        }

        return extractAccessToken(r)
    }

    /**
     * The block passed to suspendCancellableCoroutine runs the blocking post on the caller's
     * thread and resumes with the response, which may be null. Exceptions are logged and rethrown
     * out of the suspend call, so every caller wraps this method in try/catch.
     */
    @Throws(HttpClientException::class, MalformedURLException::class)
    private suspend fun sendRequest(
        url: String,
        headerOptions: Map<String, String>,
        body: ByteArray = ByteArray(0),
    ): HttpResponse? = suspendCancellableCoroutine { continuation ->
        try {
            val requestUrl = URL(url)
            val connection: HttpClient =
                httpClient.createClientForUrl(requestUrl, TrustManagerStrategy.UNIFIED)
            // Both the connect and read timeouts come from computeTimeoutMillis, which gives
            // 10,000 ms each.
            connection.setConnectTimeout(computeTimeoutMillis())
            connection.setReadTimeout(computeTimeoutMillis())

            headerOptions.forEach { (key, value) ->
                connection.addHeader(key, value)
            }

            // requestUrl.file is the path and query part of the URL, and the client was created
            // for the host of the same URL.
            val response = connection.post(
                requestUrl.file,
                "application/x-www-form-urlencoded",
                body,
            )

            if (response == null) {
                LOG.debug("Response is null for url: {}", url)
            } else {
                LOG.debug("StatusCode: {}, URL: {}", response.statusCode, url)
            }
            // Resumption is skipped when the continuation is no longer active, for example after
            // the caller was cancelled.
            if (continuation.isActive) {
                continuation.resume(response)
            }
        } catch (ex: Exception) {
            LOG.error("Exception while making request for url: $url", ex)
            throw ex
        }
    }

    /**
     * Any exception, including the one readResponseBody throws for a null response or a rejected
     * status, yields null. getUserDetailsByNfcTag treats null the same as an empty token.
     */
    private fun extractAccessToken(r: HttpResponse?): String? =
        try {
            lockdownIdpAuthResponseParser.extractAccessToken(readResponseBody(r))
        } catch (e: Exception) {
            LOG.error(EXCEPTION_MESSAGE_PREFIX, e)
            null
        }

    /**
     * The status code is resolved before the try block so the catch can pass it to fallbackResult.
     * An exception from token extraction also discards the result that was already parsed. The
     * mapping call returns nothing, so its outcome never changes the returned details.
     */
    private suspend fun doProcessTokenByAuthCodeResponse(
        resp: HttpResponse?,
        baseUrl: String,
        identifier: String,
    ): LockdownUserDetails2 {
        val statusCode = resolveStatusCode(resp)
        return try {
            val responseBody = readResponseBody(resp)
            val result = lockdownIdpAuthResponseParser.parseTokenResponse(statusCode, responseBody)

            if (identifier.isNotEmpty()) {
                val accessToken = lockdownIdpAuthResponseParser.extractAccessToken(responseBody)
                mapNfcTagToUser(baseUrl, identifier, accessToken)
            }

            result
        } catch (e: Exception) {
            LOG.error(EXCEPTION_MESSAGE_PREFIX, e)
            lockdownIdpAuthResponseParser.fallbackResult(statusCode)
        }
    }

    private suspend fun mapNfcTagToUser(
        baseUrl: String,
        identifier: String,
        accessToken: String,
    ) {
        // With an empty token, mapping is skipped silently, and no toast is shown.
        if (accessToken.length <= 0) return

        val headers = hashMapOf(
            "Content-Type" to "application/json",
            "Authorization" to BEARER_PREFIX + accessToken,
        )
        val jsonBody = """{"Identifier":${JSONObject.quote(identifier)}}"""
        val content = jsonBody.toByteArray(Charset.forName("UTF-8"))

        val r = try {
            sendRequest(withTrailingSlash(baseUrl) + NFC_MAP_PATH, headers, content)
        } catch (ex: Exception) {
            LOG.error(EXCEPTION_MESSAGE_PREFIX, ex)
            null
        }

        reportNfcAssociationResult(r)
    }

    /**
     * Only status 200 counts as success. Any other status, including the 500 substituted for a
     * null response, shows one of two failure toasts.
     */
    private fun reportNfcAssociationResult(r: HttpResponse?) {
        val statusCode = resolveStatusCode(r)
        if (statusCode == 200) {
            LOG.debug("NFC tag association to user - success")
            return
        }
        LOG.debug("NFC tag association to user - failed")

        var errorCode: ErrorCode? = null
        try {
            val errRespBody = readResponseBodyLenient(r)
            val errorBody: ErrorBody? = lockdownIdpAuthResponseParser.parseErrorResponse(statusCode, errRespBody).errorBody
            // The parsed error code is converted with toInt and looked up through
            // ErrorCode.fromCode. If reading or parsing fails, errorCode stays null and the
            // generic toast is chosen.
            errorBody?.errorCode?.let { errorCodeInt ->
                errorCode = ErrorCode.fromCode(errorCodeInt.toInt())
            }
        } catch (ex: Exception) {
            LOG.debug(EXCEPTION_MESSAGE_PREFIX, ex)
        }

        // Only this one error code gets the specific "not allowed" message.
        if (errorCode == ErrorCode.ERROR_CODE_TAG_ASSOCIATION_NOT_ALLOWED) {
            toastManager.showToast(R.string.nfc_tag_association_not_allowed)
        } else {
            toastManager.showToast(R.string.nfc_tag_association_failed)
        }
    }

    /**
     * A 200 response is parsed as user details, and any other status as an error response. A null
     * response makes the lenient read throw, which yields emptyResult(500).
     */
    private fun parseUserDetailsResponse(resp: HttpResponse?): LockdownNfcValidateResponse {
        val statusCode = resolveStatusCode(resp)
        return try {
            val respBody = readResponseBodyLenient(resp)
            if (statusCode == 200) {
                lockdownIdpAuthResponseParser.parseUserDetailsResponse(statusCode, respBody)
            } else {
                lockdownIdpAuthResponseParser.parseErrorResponse(statusCode, respBody)
            }
        } catch (e: Exception) {
            LOG.debug(EXCEPTION_MESSAGE_PREFIX, e)
            lockdownIdpAuthResponseParser.emptyResult(statusCode)
        }
    }

    /**
     * Returns the body only when isFailedWithDetails holds. Otherwise it throws HttpException or
     * HttpStatusException, and a null body throws at the !! assertion; callers catch all of these
     * as Exception.
     */
    @Throws(HttpException::class)
    private fun readResponseBody(r: HttpResponse?): String = when {
        r == null -> throw HttpException("Response is null")
        isFailedWithDetails(r) -> r.body!!
        isRecoverable(r) -> throw HttpStatusException(r.statusLine, r.headers, r.statusCode)
        else -> throw HttpStatusException("Unknown Response Exception", r.headers, r.statusCode)
    }

    /**
     * Differs from readResponseBody only in also returning the body for recoverable responses, so
     * their error details can still be parsed.
     */
    @Throws(HttpException::class)
    private fun readResponseBodyLenient(r: HttpResponse?): String = when {
        r == null -> throw HttpException("Response is null")
        isFailedWithDetails(r) -> r.body!!
        isRecoverable(r) -> r.body!!
        else -> throw HttpStatusException("Unknown Response Exception", r.headers, r.statusCode)
    }

    /**
     * A missing response is reported as 500, the same as a server error.
     */
    private fun resolveStatusCode(r: HttpResponse?): Int =
        r?.statusCode ?: 500

    private fun withTrailingSlash(baseUrl: String): String =
        if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    /**
     * 10 seconds converts to 10,000 milliseconds, which fits in an Int.
     */
    private fun computeTimeoutMillis(): Int =
        TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS.toLong()).toInt()

    // Form-encodes a value for an application/x-www-form-urlencoded body
    private fun urlEncode(value: String): String =
        URLEncoder.encode(value, "UTF-8")

    /**
     * The paths are relative and are always appended after withTrailingSlash.
     */
    companion object {
        private const val TIMEOUT_SECONDS = 10
        private const val TOKEN_PATH = "connect/token"
        private const val NFC_VALIDATE_PATH = "api/auth/nfc/validate"
        private const val NFC_MAP_PATH = "api/auth/nfc/map"
        private const val BASIC_PREFIX = "Basic "
        private const val BEARER_PREFIX = "Bearer "
        private const val NFC_SCOPE = "NFC.USERAUTHN"
        private const val EXCEPTION_MESSAGE_PREFIX = "Exception is: "

        private val LOG: Logger = LoggerFactory.getLogger(LockdownIdpHttpNetworkManager::class.java)
    }
}
