package net.quaritor.mobicontrol.afw.certified

import account.AccountSetupHandler
import app.catalog.provider.CatalogSource
import com.google.android.managementapi.accountsetup.AccountSetupListener
import com.google.android.managementapi.accountsetup.model.AccountSetupAttempt
import com.google.android.managementapi.environment.EnvironmentListener
import com.google.android.managementapi.environment.model.EnvironmentEvent
import com.google.android.managementapi.notification.NotificationReceiverService
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Receives account setup and environment notifications from the Android Management API.
 */
class AccountSetupNotificationReceiver() : NotificationReceiverService(), AccountSetupListener, EnvironmentListener {

    @Inject
    private lateinit var bteAccountCreationListener: AccountSetupHandler

    @Inject
    private lateinit var appScope: CoroutineScope

    @Inject
    private lateinit var dispatcherProvider: CatalogSource

    /**
     * Only ADDED_ACCOUNT starts a setup and ACCOUNT_SETUP_ERROR cancels it; every other state kind
     * is only logged.
     */
    override fun onAccountSetupChanged(accountSetupAttempt: AccountSetupAttempt) {
        val state = accountSetupAttempt.state
        when (state.kind) {
            AccountSetupAttempt.StateCase.Kind.ADDED_ACCOUNT -> {
                val account = state.addedAccount()
                val deviceId: String = account.deviceId
                val userId: String = account.userId
                LOGGER.error("[BTE] User ID {}", userId)
                val eamil = account.emailAddress
                // True only for USER_AUTHENTICATED; any other authentication type passes false to
                // startSetup.
                val isAuthenticationFinished = account.authenticationType ==
                        AccountSetupAttempt.EnterpriseAccount.AuthenticationType.USER_AUTHENTICATED
                bteAccountCreationListener.startSetup(
                    deviceId,
                    userId,
                    eamil,
                    isAuthenticationFinished
                )
            }

            AccountSetupAttempt.StateCase.Kind.AUTHENTICATION_ACTIVITY_LAUNCH_REQUIRED_INFORMATION -> {
                LOGGER.error("[BTE] User device, maybe? Something went wrong anyway... :(")
                // This runs before the launch below, on the calling thread.
                dispatcherProvider.fallbackCatalog()
                // processSetupAttempt runs in appScope on the context from unavailableCatalog(),
                // so this callback returns without waiting for it.
                appScope.launch(
                    dispatcherProvider.unavailableCatalog(),
                ) { bteAccountCreationListener.processSetupAttempt(accountSetupAttempt) }
            }

            AccountSetupAttempt.StateCase.Kind.ACCOUNT_SETUP_ERROR -> {
                LOGGER.error("[BTE] Unknown error: {}", state.accountSetupError().failureReason)
                bteAccountCreationListener.cancel()
            }

            else -> {
                LOGGER.error("[BTE] State is {}", state.kind)
            }
        }
    }

    override fun onEnvironmentEvent(event: EnvironmentEvent) {
        LOGGER.error("[BTE] Env event {}", event)
    }

    /**
     * Fills the lateinit fields above; reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun setupInjection() {
        InjectorAccess.getInjector().injectMembers(this)
    }

    /**
     * This object serves as both the account setup and environment listener.
     */
    override fun getAccountSetupListener(): AccountSetupListener {
        return this
    }

    override fun getPrepareEnvironmentListener(): EnvironmentListener {
        return this
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(AccountSetupNotificationReceiver::class.java)
    }
}
