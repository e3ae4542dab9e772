/*
 * Signs a lockdown user in and out through a single-account MSAL client and turns a successful
 * token into user details for the caller. Each login, logout or interactive prompt first writes a
 * fresh MSAL config file, creates a new client from it asynchronously, then runs the requested
 * task on the injected executor. Login tries silent token acquisition for the current account and
 * falls back to the interactive prompt when an Activity is available. Results reach the caller
 * through LockdownAuthenticationCallback: a user-details object fetched with the access token, or
 * empty error details coded 417 or 420. Two volatile flags shared with callers track whether a
 * login is running and whether the next error should be swallowed.
 */
package lockdown

import android.app.Activity
import android.content.Context
import app.catalog.provider.CatalogSource
import app.lockdown.LockdownUserDetails2
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.shareddevice.CookieCleaner
import app.sso.AzureAuthConfigWriter
import com.google.inject.Inject
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AcquireTokenSilentParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.common.java.ui.PreferredAuthMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lockdown.auth.BottomSheetLauncher
import lockdown.auth.LockdownAuthHandler2
import net.quaritor.mobicontrol.lockdown.auth.AuthEventType
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager
import org.json.JSONException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.Executor

@Subscriber
class LockdownAzureAuthenticatorManager @Inject constructor(
    private val appContext: Context,
    private val configurationGenerator: AzureAuthConfigWriter,
    private val networkManager: LockdownAzureHttpNetworkManager,
    private val executor: Executor,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    private val bottomSheetLauncher: BottomSheetLauncher,
    private val cookieClearer: CookieCleaner,
    private val sharedDeviceManager: SharedDeviceManager,
) : LockdownAuthHandler2 {

    /**
     * Set to true by login and cleared by the authentication callback or setLoginActive; volatile
     * because it is written from the caller, executor threads and coroutines.
     */
    @Volatile
    private var loginInProgress = false
    /**
     * While true, the next onError does not reach the login callback; onError and onCancel reset
     * it, so at most one error is skipped per setLogoutPending(true).
     */
    @Volatile
    private var skipNextError = false

    override fun login(
        activity: Activity?,
        tenantId: String,
        callback: (LockdownUserDetails2) -> Unit,
    ) {
        // Raised before config writing and client creation, so isLoginActive reports true during
        // that asynchronous setup.
        loginInProgress = true
        withMsalClient(
            { client ->
                acquireSilentlyOrPrompt(callback, tenantId, activity, client)
            },
            tenantId,
        )
    }

    override fun logout() {
        // A null tenant is passed to writeDefaultConfig, so logout does not depend on the tenant
        // of the last login.
        withMsalClient({ client -> signOutSilently(client) }, tenantId = null)
    }

    override fun setLoginActive(isLoginActive: Boolean) {
        loginInProgress = isLoginActive
    }

    override fun isLoginActive(): Boolean = loginInProgress

    override fun setLogoutPending(isLogoutPending: Boolean) {
        skipNextError = isLogoutPending
    }

    override fun isLogoutPending(): Boolean = skipNextError

    /**
     * A bus event with this action runs the same sign-out path as logout.
     */
    @Subscriptions(Subscription("net.quaritor.mobicontrol.action.LOCKDOWN_LOGOUT_EVENT_ACTION"))
    fun onLockdownLogout() {
        logout()
    }

    /**
     * Acquire a token silently.
     * - If a current account exists, try silent acquisition.
     * - If silent acquisition fails, fall back to the interactive flow when an Activity is provided,
     *   otherwise log out.
     * - If no account exists and an Activity is provided, show interactive flow.
     */
    private fun acquireSilentlyOrPrompt(
        callback: (LockdownUserDetails2) -> Unit,
        tenantId: String,
        activity: Activity?,
        application: ISingleAccountPublicClientApplication,
    ) {
        val currentAccount = application.currentAccount
        val signedInAccount: IAccount? = currentAccount?.currentAccount
        val authCallback = LockdownAuthenticationCallback(callback, tenantId, activity)

        // With no signed-in account and no Activity, the method returns without calling the
        // callback, and loginInProgress stays true.
        if (signedInAccount == null) {
            // No current account: require interactive only if we have an Activity
            activity?.let { launchInteractive(it, tenantId, authCallback) }
            return
        }

        val silentParams = AcquireTokenSilentParameters.Builder()
            .fromAuthority(signedInAccount.authority)
            .withScopes(graphScopes)
            .forAccount(signedInAccount)
            .build()

        // acquireTokenSilent blocks, which is acceptable here because withMsalClient runs this
        // task on the executor; its result goes to the same callback the interactive flow uses.
        try {
            val result = application.acquireTokenSilent(silentParams)
            authCallback.onSuccess(result)
        } catch (ex: MsalException) {
            LOG.warn("Silent token acquisition failed, falling back to interactive.", ex)
            // Without an Activity a failed silent refresh ends in logout, which signs out the
            // client and clears cookies on success, and the login callback is not called.
            activity?.let { launchInteractive(it, tenantId, authCallback) } ?: run {
                LOG.error("Unable to acquire token or fallback to interactive - no activity")
                logout()
            }
        }
    }

    private fun signOutSilently(application: ISingleAccountPublicClientApplication) {
        try {
            // Cookies are cleared only in SignOutHandler.onSignOut; this success message is logged
            // as soon as the asynchronous request is made, before that outcome is known.
            application.signOut(SignOutHandler(this))
            LOG.info("User signed out successfully.")
        } catch (ex: Exception) {
            LOG.error("Failed to sign out from MSAL", ex)
        }
    }

    private fun clearCookies() {
        // Passes the Microsoft identity platform logout endpoint to the cookie cleaner.
        cookieClearer.clearCookies("https://login.microsoftonline.com/common/oauth2/v2.0/logout")
    }

    /**
     * Base interactive parameters: start from the given Activity, request graphScopes, and deliver
     * results to the given callback rather than as a return value.
     */
    fun buildAcquireBuilder(
        parentActivity: Activity,
        callback: AuthenticationCallback,
    ): AcquireTokenParameters.Builder =
        AcquireTokenParameters.Builder()
            .startAuthorizationFromActivity(parentActivity)
            .withScopes(graphScopes)
            .withCallback(callback)

    /**
     * Builds the [AcquireTokenParameters] used for authentication, preferring QR code
     * authentication when it is enabled.
     */
    private fun buildAcquireParameters(
        activity: Activity,
        callback: AuthenticationCallback,
    ): AcquireTokenParameters {
        var baseBuilder = buildAcquireBuilder(activity, callback)
        // QR preference is taken from the shared-device lock state; when unlocked the default
        // method is used.
        val qrCodeAuthenticationEnabled = sharedDeviceManager.isDeviceLocked

        LOG.debug("qrCodeAuthenticationEnabled: {}", qrCodeAuthenticationEnabled)

        if (qrCodeAuthenticationEnabled) {
            // The builder call is treated as nullable; on null the base builder is kept so
            // parameters are still built.
            val qrBuilder: AcquireTokenParameters.Builder? =
                baseBuilder.withPreferredAuthMethod(PreferredAuthMethod.QR)
            if (qrBuilder == null) {
                LOG.debug("QR code auth method returned null, falling back to default.")
            } else {
                baseBuilder = qrBuilder
            }
        }
        return baseBuilder.build()
    }

    private fun launchInteractive(
        activity: Activity,
        tenantId: String,
        callback: AuthenticationCallback,
    ) {
        // Parameters are built before a new client is created, because withMsalClient rewrites the
        // config for this tenant and creates a fresh client.
        val parameters = buildAcquireParameters(activity, callback)
        withMsalClient({ client -> acquireInteractive(parameters, client) }, tenantId)
    }

    private fun acquireInteractive(
        parameters: AcquireTokenParameters,
        msalSingleAccountClient: ISingleAccountPublicClientApplication,
    ) {
        try {
            // The blocking signOut clears any current account before the prompt; a failure, for
            // example when nobody is signed in, is logged and ignored.
            msalSingleAccountClient.signOut()
        } catch (e: Exception) {
            LOG.debug("Sign out failed, continuing anyway", e)
        }

        try {
            // The outcome arrives through the callback inside parameters, not from this call.
            msalSingleAccountClient.acquireToken(parameters)
        } catch (ex: Exception) {
            LOG.error("Unexpected exception", ex)
        }
    }

    /**
     * Any config-writing error ends the operation here without running msalTask, so a login in
     * that case never calls back.
     */
    private fun withMsalClient(
        msalTask: (ISingleAccountPublicClientApplication) -> Unit,
        tenantId: String?,
    ) {
        try {
            configurationGenerator.writeDefaultConfig(tenantId)
        } catch (e: InterruptedIOException) {
            LOG.warn("Thread interrupted during configuration generation", e)
            // Restores the interrupt flag that catching the exception cleared, so later code on
            // this thread can still see it.
            Thread.currentThread().interrupt()
            return
        } catch (e: JSONException) {
            LOG.error("Invalid JSON while generating MSAL config", e)
            return
        } catch (e: IOException) {
            LOG.error("IO error while generating MSAL config", e)
            return
        }

        // Client creation is asynchronous; msalTask runs only if onCreated fires, never on
        // onError.
        PublicClientApplication.createSingleAccountPublicClientApplication(
            appContext,
            configurationGenerator.configFile,
            object :
                IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                override fun onCreated(
                    application: ISingleAccountPublicClientApplication,
                ) {
                    // Moves the task off the thread that delivers onCreated, because the task
                    // makes blocking MSAL calls such as acquireTokenSilent and signOut.
                    executor.execute {
                        try {
                            msalTask(application)
                        } catch (e: InterruptedException) {
                            LOG.error("Thread interrupted while executing MSAL task", e)
                            Thread.currentThread().interrupt()
                        }
                    }
                }

                override fun onError(exception: MsalException) {
                    LOG.error("Failed to initialize MSAL client", exception)
                }
            },
        )
    }

    /**
     * An inner class, so it can read and reset the manager's loginInProgress and skipNextError
     * flags.
     */
    inner class LockdownAuthenticationCallback(
        private val callback: (LockdownUserDetails2) -> Unit,
        private val tenantId: String,
        private val activity: Activity?,
    ) : AuthenticationCallback {
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            // Cleared before the user-details fetch starts, so isLoginActive is false while
            // details are still loading.
            loginInProgress = false
            appScope.launch {
                // Sheet changes run on the dispatcher from idleCatalog(), and only when an
                // Activity was given (interactive, or silent with an Activity).
                withContext(dispatcherProvider.idleCatalog()) {
                    activity?.let {
                        bottomSheetLauncher.showBottomSheet(AuthEventType.AUTHENTICATION_PROGRESS)
                    }
                }

                // The token is exchanged for user details with the request tenant on the
                // dispatcher from unavailableCatalog().
                val details =
                    withContext(dispatcherProvider.unavailableCatalog()) {
                        val accessToken: String = authenticationResult.accessToken
                        networkManager.getUserDetails(accessToken, tenantId)
                    }

                withContext(dispatcherProvider.idleCatalog()) {
                    activity?.let {
                        bottomSheetLauncher.showBottomSheet(AuthEventType.DISMISS)
                    }
                    // Waits 200 ms after the dismiss request before handing details to the caller,
                    // even when no sheet was shown.
                    delay(200L)
                    callback(details)
                }
            }
        }

        override fun onError(exception: MsalException) {
            LOG.debug("Auth failed errorCode: {}, message: {}", exception.errorCode, exception.message)
            // Example: after setLogoutPending(true), an error is logged and dropped,
            // loginInProgress keeps its value, and the flag resets so a second error is reported
            // as 417.
            if (isLogoutPending()) {
                LOG.debug("Skip error response")
            } else {
                loginInProgress = false
                callback(createErrorDetails(417))
            }
            skipNextError = false
        }

        override fun onCancel() {
            LOG.debug("User cancelled interactive login")
            loginInProgress = false
            skipNextError = false
            // Cancellation ignores the logout-pending flag and is always reported to the caller as
            // 420.
            callback(createErrorDetails(420))
        }

        /**
         * Error results carry only the code; every text field and the claims map are empty.
         */
        private fun createErrorDetails(errorCode: Int): LockdownUserDetails2 = LockdownUserDetails2(
            errorCode = errorCode,
            errorReason = "",
            errorMessage = "",
            email = "",
            userPrincipalName = "",
            displayName = "",
            allClaims = linkedMapOf<String, Any>(),
        )
    }

    /**
     * A static nested class holding the manager explicitly, so it can call the private
     * clearCookies after a successful sign-out.
     */
    private class SignOutHandler(private val manager: LockdownAzureAuthenticatorManager) :
        ISingleAccountPublicClientApplication.SignOutCallback {
        override fun onError(exception: MsalException) {
            LOG.error("User signed out failed : {}", exception.message)
        }

        override fun onSignOut() {
            manager.clearCookies()
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(LockdownAzureAuthenticatorManager::class.java)
        /**
         * The .default scope asks Microsoft Graph for the permissions already configured for the
         * app registration.
         */
        private val graphScopes = listOf("https://graph.microsoft.com/.default")
    }
}
