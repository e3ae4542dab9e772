/*
 * Builds the identity provider's authorize URL and runs two user-detail lookups through
 * LockdownIdpHttpNetworkManager, one by authorization code and one by NFC tag plus PIN. Each
 * lookup is launched in appScope on the context from unavailableCatalog() and passes the client
 * id, secret and base URI from the IdpConfigItem. It then switches to idleCatalog() to hand the
 * result to the caller's callback. The three error helpers classify the ErrorCode of an NFC
 * validation response.
 */
package lockdown.auth

import app.catalog.provider.CatalogSource
import app.lockdown.ErrorCode
import app.lockdown.IdpConfigItem
import app.lockdown.LockdownNfcValidateResponse
import app.lockdown.LockdownUserDetails2
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class IdpAuthManager @Inject constructor(
    private val networkManager: LockdownIdpHttpNetworkManager,
    private val dispatcherProvider: CatalogSource,
    private val appScope: CoroutineScope
) {

    fun getUserDetailsByAuthCode(
        authCode: String,
        currentNfcTag: String,
        idpConfigItem: IdpConfigItem,
        callback: (LockdownUserDetails2) -> Unit
    ) {
        // An empty code is only logged, so nothing is launched and the callback is never invoked;
        // callers must not wait on it in that case.
        if (authCode.isEmpty()) {
            LOGGER.debug("Auth code is empty")
            return
        }

        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            val lockdownUserDetailsItem = networkManager.getUserDetailsByAuthCode(
                clientId = idpConfigItem.getClientId().toString(),
                clientSecret = idpConfigItem.getClientSecret().toString(),
                baseUrl = idpConfigItem.getBaseUri().toString(),
                redirectUri = idpConfigItem.getRedirectUri().toString(),
                authCode = authCode,
                identifier = currentNfcTag
            )

            // The callback runs on the idleCatalog() context, not on the one used for the network
            // request.
            withContext(dispatcherProvider.idleCatalog()) {
                callback.invoke(lockdownUserDetailsItem)
            }
        }
    }

    fun getUserDetailsByNfcTag(
        identifier: String,
        idpConfigItem: IdpConfigItem,
        userPin: String,
        callback: (LockdownNfcValidateResponse) -> Unit
    ) {
        // As with the auth code, an empty identifier returns without ever invoking the callback.
        if (identifier.isEmpty()) {
            LOGGER.debug("Nfc tag is empty")
            return
        }

        // The PIN is forwarded as given, even when empty; only the identifier is checked.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            val lockdownNfcValidateResponse = networkManager.getUserDetailsByNfcTag(
                identifier = identifier,
                clientId = idpConfigItem.getClientId().toString(),
                clientSecret = idpConfigItem.getClientSecret().toString(),
                baseUrl = idpConfigItem.getBaseUri().toString(),
                userPin = userPin
            )

            withContext(dispatcherProvider.idleCatalog()) {
                callback.invoke(lockdownNfcValidateResponse)
            }
        }
    }

    fun isIncorrectPin(nfcValidateErrorCode: ErrorCode): Boolean {
        return nfcValidateErrorCode == ErrorCode.ERROR_CODE_INCORRECT_PIN
    }

    fun isPinConfigError(nfcValidateErrorCode: ErrorCode): Boolean {
        // True for each of the four codes in PIN_ERROR_CODES: tag not associated, association not
        // allowed, policy not configured and PIN not configured.
        return PIN_ERROR_CODES.contains(nfcValidateErrorCode)
    }

    fun isProvidePinError(nfcValidateErrorCode: ErrorCode): Boolean {
        return nfcValidateErrorCode == ErrorCode.ERROR_CODE_PROVIDE_PIN
    }

    companion object {
        private const val AUTHORIZE_PATH = "connect/authorize"
        /**
         * Scope values are already percent-encoded with %20 for spaces, because they are spliced
         * into the query string without further encoding.
         */
        private const val SCOPE_BASIC = "openid%20email%20profile%20NFC.USERAUTHN"
        private const val SCOPE_WITH_PIN = "$SCOPE_BASIC%20USER.PIN"
        private const val SCOPE_WITH_FORGET_PIN = "$SCOPE_BASIC%20FORGET.PIN"
        private const val AUTH_QUERY_SUFFIX = "&state=23&response_type=code"
        private const val PATH_SEPARATOR = "/"

        private val LOGGER = LoggerFactory.getLogger(IdpAuthManager::class.java)
        private val PIN_ERROR_CODES = listOf(
            ErrorCode.ERROR_CODE_TAG_NOT_ASSOCIATED,
            ErrorCode.ERROR_CODE_TAG_ASSOCIATION_NOT_ALLOWED,
            ErrorCode.ERROR_CODE_POLICY_NOT_CONFIGURED,
            ErrorCode.ERROR_CODE_PIN_NOT_CONFIGURED
        )
    }

    /**
     * Example: with base URI "b" and isForgotPin false, the result starts
     * "b/connect/authorize?client_Id=" and carries the USER.PIN scope with no login hint. Only
     * isForgotPin true with a non-empty loginHintValue adds "&login_hint=". Missing config values
     * become empty strings.
     */
    fun buildAuthorizeUrl(idpConfigItem: IdpConfigItem, isForgotPin: Boolean? = null, loginHintValue: String = ""): String {
        val clientId = idpConfigItem.getClientId() ?: ""
        val redirectUri = idpConfigItem.getRedirectUri() ?: ""
        var baseUri = idpConfigItem.getBaseUri() ?: ""

        // Adds the separator before AUTHORIZE_PATH only when the base URI lacks a trailing slash;
        // a URI that already ends in one is left unchanged.
        if (!baseUri.endsWith(PATH_SEPARATOR)) {
            baseUri += PATH_SEPARATOR
        }

        val loginHint = if (isForgotPin == true && loginHintValue.isNotEmpty()) "&login_hint=$loginHintValue" else ""
        // No flag requests the basic scope; otherwise the PIN or forgot-PIN scope is added
        val scope = when (isForgotPin) {
            null -> SCOPE_BASIC
            true -> SCOPE_WITH_FORGET_PIN
            false -> SCOPE_WITH_PIN
        }

        return "$baseUri$AUTHORIZE_PATH?client_Id=$clientId" +
                "&redirect_uri=${redirectUri}" +
                "&scope=${scope}${loginHint}&$AUTH_QUERY_SUFFIX"
    }
}
