/*
 * Drives single sign-on on a shared device through a single-account MSAL client, reacting to
 * message-bus events and to SharedDeviceSessionHandler calls. Each operation goes through
 * createSingleAccountClient. That writes the shared config, creates the client asynchronously and
 * then runs a task on appCoroutineScope. Tokens from silent or interactive sign-in land in
 * AuthenticationResultCallback, which stores them in authenticationStorage and reports status via
 * ssoNotifier. Sign-out paths clear stored tokens, and checkLoggedIn turns the callback-based
 * client creation into a suspend result.
 */
package app.sso

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.google.inject.Inject
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AcquireTokenSilentParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.common.java.ui.PreferredAuthMethod
import org.json.JSONException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.messagebus.Message
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.catalog.provider.CatalogSource
import app.shareddevice.SharedDeviceSessionHandler
import azure.compliance.AzureConditionalAccessManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.appcontrol.ApplicationManager
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager
import java.io.IOException
import java.io.InterruptedIOException

@Subscriber
class AzureSsoAuthenticator @Inject constructor(
    private val context: Context,
    private val applicationManager: ApplicationManager,
    private val ssoNotifier: SsoStatusReporter,
    private val authenticationResultHandler: AzureAuthMessenger,
    private val authenticationStorage: AzureConditionalAccessManager,
    private val authenticationUtilities: AzureSsoRegistrar,
    private val configurationGenerator: AzureAuthConfigWriter,
    private val packageManager: PackageManager,
    private val sharedDeviceManager: SharedDeviceManager,
    private val appCoroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource
) : SharedDeviceSessionHandler {

    companion object {
        private const val AUTHENTICATOR_PACKAGE = "com.azure.authenticator"
        private const val BROKER_CANCELLED_MESSAGE = "Broker request cancelled"
        private const val THREAD_INTERRUPTED_MESSAGE = "Thread interrupted"
        private const val SIGN_OUT_FAILED_MESSAGE = "Failed to sign-out"
        private const val CLIENT_INITIALIZED_MESSAGE = "Client application initialized"
        private const val CONFIG_SAVE_ERROR_MESSAGE = "Error occurred while saving config settings"
        private val GRAPH_SCOPES = arrayOf("https://graph.microsoft.com/.default")
        private val LOGGER: Logger = LoggerFactory.getLogger(AzureSsoAuthenticator::class.java)
    }

    /**
     * The config is written before each client is made; if writing fails, onFailure runs and no
     * client is created. With a null onFailure, failures are only logged.
     */
    private fun createSingleAccountClient(
        onFailure: ((Exception) -> Unit)?,
        task: (ISingleAccountPublicClientApplication) -> Unit
    ) {
        try {
            configurationGenerator.writeSharedConfig()
        } catch (e: InterruptedIOException) {
            LOGGER.warn(THREAD_INTERRUPTED_MESSAGE, e)
            // Restores the interrupt flag that the interrupted I/O consumed, so code further up
            // can still see it.
            Thread.currentThread().interrupt()
            onFailure?.invoke(e)
            return
        } catch (e: JSONException) {
            LOGGER.error(CONFIG_SAVE_ERROR_MESSAGE, e)
            onFailure?.invoke(e)
            return
        } catch (e: IOException) {
            LOGGER.error(CONFIG_SAVE_ERROR_MESSAGE, e)
            onFailure?.invoke(e)
            return
        }

        PublicClientApplication.createSingleAccountPublicClientApplication(
            context,
            configurationGenerator.getConfigFile(),
            object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                override fun onCreated(application: ISingleAccountPublicClientApplication) {
                    LOGGER.debug(CLIENT_INITIALIZED_MESSAGE)
                    // The task runs in a coroutine rather than inside the MSAL listener, so
                    // blocking client calls such as signOut or acquireTokenSilent in tasks happen
                    // there. Only InterruptedException is routed to onFailure; other exceptions
                    // from the task are not caught here.
                    appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
                        try {
                            task.invoke(application)
                        } catch (e: InterruptedException) {
                            LOGGER.error(THREAD_INTERRUPTED_MESSAGE, e)
                            Thread.currentThread().interrupt()
                            onFailure?.invoke(e)
                        }
                    }
                }

                // On creation failure the task never runs, so onFailure is the only outcome; for
                // checkLoggedIn this resumes with false.
                override fun onError(exception: MsalException) {
                    LOGGER.error("Error making single account application", exception)
                    onFailure?.invoke(exception)
                }
            }
        )
    }

    /**
     * Sign-out errors are logged and swallowed, so stored tokens are cleared even when MSAL
     * sign-out fails.
     */
    private fun signOutClient(application: ISingleAccountPublicClientApplication) {
        try {
            application.signOut()
        } catch (e: Exception) {
            LOGGER.error("Could not sign out!", e)
        }
        authenticationStorage.clearTokens()
    }

    @Subscriptions(Subscription("net.quaritor.mobicontrol.multiuser.azure_update_user"))
    private fun onUserUpdate() {
        applyToActivity(null)
    }

    /**
     * The QR method is requested only while the device is locked; if the builder returns null for
     * it, the plain builder is built without a preferred method.
     */
    private fun createAcquireTokenParameters(activity: Activity?): AcquireTokenParameters {
        val builder = AcquireTokenParameters.Builder().startAuthorizationFromActivity(activity)
            .withScopes(GRAPH_SCOPES.toList())
            .withCallback(AuthenticationResultCallback(activity))

        if (sharedDeviceManager.isDeviceLocked) {
            val newBuilder = builder.withPreferredAuthMethod(PreferredAuthMethod.QR)
            if (newBuilder != null) {
                LOGGER.debug("Performing authentication using QR Code method.")
                return newBuilder.build()
            } else {
                LOGGER.warn("QR code authentication method returned null. Falling back to default.")
            }
        } else {
            LOGGER.warn("QR code authentication unavailable. Proceeding with default authentication method.")
        }

        return builder.build()
    }

    private fun acquireTokenSilently(activity: Activity?, it: ISingleAccountPublicClientApplication) {
        // Both the registrar's shared-device mode and the client's own shared-device flag must
        // hold; otherwise a not-registered notice is shown when there is an activity.
        if (!authenticationUtilities.isSharedDeviceMode || !it.isSharedDevice) {
            if (activity != null) {
                authenticationResultHandler.showNotRegisteredSharedDevice(activity)
            }
            return
        }

        val callback = AuthenticationResultCallback(activity)
        // Null here means the client has no signed-in account.
        val currentAccount = it.currentAccount?.currentAccount
        if (currentAccount == null) {
            if (activity != null) {
                reauthenticate(activity)
            }
            return
        }

        // Uses the account's own authority and the same Graph scope as interactive sign-in.
        val silentParameters = AcquireTokenSilentParameters.Builder()
            .fromAuthority(currentAccount.authority)
            .withScopes(GRAPH_SCOPES.toList())
            .forAccount(currentAccount)
            .build()

        try {
            // A silent success goes through the same callback as interactive sign-in, so token
            // storage and status reporting are shared.
            val result = it.acquireTokenSilent(silentParameters)
            callback.onSuccess(result)
        } catch (e: MsalException) {
            // With an activity the user is prompted again; without one the session cannot be
            // refreshed, so it is logged out.
            if (activity != null) {
                reauthenticate(activity)
            } else {
                LOGGER.error("Can't refresh user, logout", e)
                logout()
            }
        }
    }

    /**
     * Resumes checkLoggedIn with false on any failure to write config or create the client.
     */
    private class SharedDeviceFailureCallback(
        private val continuation: Continuation<Boolean>
    ) : (Exception) -> Unit {
        override fun invoke(it: Exception) {
            LOGGER.debug("Failed to get status of shared device", it)
            continuation.resume(false)
        }
    }

    private class SharedDeviceStatusCallback(
        val continuation: Continuation<Boolean>,
    ) : (ISingleAccountPublicClientApplication) -> Unit {
        override fun invoke(it: ISingleAccountPublicClientApplication) {
            continuation.resume(it.isSharedDevice)
        }
    }

    /**
     * The result is the client's shared-device flag, or false if config writing or client creation
     * fails.
     */
    override suspend fun checkLoggedIn(): Boolean = suspendCoroutine { continuation ->
        createSingleAccountClient(
            SharedDeviceFailureCallback(continuation),
            SharedDeviceStatusCallback(continuation)
        )
    }

    @Subscriptions(Subscription("net.quaritor.mobicontrol.multiuser.azure_logout"))
    override fun logout() {
        createSingleAccountClient(null) { signOutAll(it) }
    }
 
    fun checkAccountState() {
        createSingleAccountClient(null) { logoutIfNoAccount(it) }
    }

    /**
     * The pending-update and logged-out marks are set before sign-out, so they remain set even if
     * a later step throws. Any exception skips the token clearing and status report and is only
     * logged.
     */
    private fun signOutAll(it: ISingleAccountPublicClientApplication) {
        try {
            authenticationStorage.markPendingUpdate()
            sharedDeviceManager.markLoggedOut()

            val currentAccount = it.currentAccount?.currentAccount
            if (currentAccount != null) {
                it.signOut()
            }

            authenticationStorage.clearTokens()
            ssoNotifier.sendStatus()
        } catch (e: Exception) {
            LOGGER.error("Could not sign out!", e)
        }
    }
 
    /**
     * Logs out only when an Azure user is signed in as the shared user, is not yet marked logged
     * out, and the client has no account. logout then creates a second client to run signOutAll.
     */
    private fun logoutIfNoAccount(it: ISingleAccountPublicClientApplication) {
        try {
            val account = it.currentAccount?.currentAccount
            val loggedOut = sharedDeviceManager.isLoggedOut()
            if (sharedDeviceManager.isAzureUser() &&
                account == null &&
                sharedDeviceManager.isLoggedInAsSharedUser() &&
                !loggedOut
            ) {
                logout()
            }
        } catch (e: MsalException) {
            LOGGER.error(SIGN_OUT_FAILED_MESSAGE, e)
        }
    }

    @Subscriptions(Subscription("net.quaritor.mobicontrol.multiuser.user_login_status_changed"))
    fun onUserLoginStatusChanged(message: Message) {
        // Login status messages are ignored entirely for non-Azure users.
        if (!sharedDeviceManager.isAzureUser()) {
            return
        }

        // Unrecognised message types are ignored; only "logged_out" shows a logout toast after
        // signing out.
        when (message.type) {
            "logged_out" -> createSingleAccountClient(null) { signOutAndReset(it) }
            "login_failed" -> createSingleAccountClient(null) { signOutOnly(it) }
            "logged_in" -> authenticationResultHandler.showSsoSuccessToast()
        }
    }

    private fun signOutAndReset(it: ISingleAccountPublicClientApplication) {
        signOutClient(it)
        authenticationResultHandler.showLogoutToast()
    }

    private fun signOutOnly(it: ISingleAccountPublicClientApplication) {
        signOutClient(it)
    }

    private fun reauthenticate(activity: Activity?) {
        createSingleAccountClient(null) { acquireTokenInteractively(activity, it) }
    }
 
    /**
     * Sign-out first makes the interactive prompt start with no cached account; a failed sign-out
     * does not stop the attempt. The token result arrives later through
     * AuthenticationResultCallback.
     */
    private fun acquireTokenInteractively(activity: Activity?, it: ISingleAccountPublicClientApplication) {
        try {
            it.signOut()
        } catch (e: MsalException) {
            LOGGER.error("Sign out failed, continuing anyway", e)
        }

        try {
            it.acquireToken(createAcquireTokenParameters(activity))
        } catch (e: MsalException) {
            authenticationResultHandler.notifyGenericLoginError()
            LOGGER.error("Unexpected exception", e)
        }
    }

    @Subscriptions(Subscription("net.quaritor.mobicontrol.MANAGED_CONFIG_APPLIED"))
    fun onManagedConfigApplied(message: Message) {
        val data = message.extraData
        if (AUTHENTICATOR_PACKAGE == data.getString("package")) {
            // A missing bundle counts as shared-device mode off.
            val oldSharedDeviceMode = (data.getObject("oldBundle") as Bundle?)?.getBoolean("sharedDeviceMode") ?: false
            val newSharedDeviceMode = (data.getObject("newBundle") as Bundle?)?.getBoolean("sharedDeviceMode") ?: false
            // Acts only on the off-to-on change: the authenticator's data is wiped and it is
            // relaunched if it has a launch intent.
            if (!oldSharedDeviceMode && newSharedDeviceMode) {
                applicationManager.wipeApplicationData(AUTHENTICATOR_PACKAGE)
                val intent = packageManager.getLaunchIntentForPackage(AUTHENTICATOR_PACKAGE)
                if (intent != null) {
                    LOGGER.debug("Relaunching Microsoft Authenticator")
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * UI feedback that needs an activity is shown only when one was given; a null activity means a
     * background refresh.
     */
    inner class AuthenticationResultCallback(private val activity: Activity?) : AuthenticationCallback {
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            authenticationStorage.markPendingUpdate()
            sharedDeviceManager.markLoginFailed()
            authenticationStorage.setAccessToken(authenticationResult.accessToken)
            // A missing ID token is stored as an empty string.
            authenticationStorage.setIdentityToken(authenticationResult.account.idToken ?: "")
            authenticationStorage.setNotifyType(sharedDeviceManager.getRoleType())
            // A failed status report is surfaced only when there is an activity to show it on.
            if (!ssoNotifier.sendStatus() && activity != null) {
                authenticationResultHandler.showSsoNotificationFailed(activity)
            }
        }

        override fun onError(exception: MsalException) {
            LOGGER.error("Failed to sign-in. error code: {}", exception.errorCode, exception)
            // The broker's cancellation code is matched case-insensitively and gets no generic
            // error, since the user backed out.
            if (!BROKER_CANCELLED_MESSAGE.equals(exception.errorCode, ignoreCase = true)) {
                authenticationResultHandler.notifyGenericLoginError()
            }
        }

        override fun onCancel() {
            LOGGER.debug("User cancelled device registration.")
        }
    }

    override fun applyToActivity(activity: Activity?) {
        // Nothing runs unless the registrar reports it is ready for this activity; afterwards a
        // cancelled result is broadcast before the silent flow starts.
        if (!authenticationUtilities.registerIfReady(activity)) {
            return
        }
        authenticationUtilities.broadcastCancelledResult()
        createSingleAccountClient(null) { acquireTokenSilently(activity, it) }
    }

}
