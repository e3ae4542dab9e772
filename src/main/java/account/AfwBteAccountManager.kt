/*
 * Drives a managed account setup through the management API's account setup client.
 * bindToLifecycle has to run first, because it creates the client and attaches the client's
 * lifecycle observer. After that, requestAccountCreation prepares the environment, cancels any
 * earlier attempts and starts a new one with the enrollment token. Restrictions on account changes
 * are suspended while setup runs and resumed on cancel or when startSetup stores the account
 * details. Each stage is pushed to attemptEvents, which observeState exposes, and reset clears
 * pending BTE_ACCOUNT actions and posts messages on the bus.
 */
package account

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.google.android.managementapi.accountsetup.AccountSetupClient
import com.google.android.managementapi.accountsetup.AccountSetupClientFactory
import com.google.android.managementapi.accountsetup.model.AccountSetupAttempt
import com.google.android.managementapi.accountsetup.model.CancelAccountSetupAttemptRequest
import com.google.android.managementapi.accountsetup.model.LaunchAuthenticationActivityRequest
import com.google.android.managementapi.accountsetup.model.StartAccountSetupRequest
import com.google.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.channels.BufferOverflow
import net.quaritor.mobicontrol.admin.Admin
import net.quaritor.mobicontrol.afw.certified.AccountSetupNotificationReceiver
import net.quaritor.mobicontrol.ds.message.DsMessage
import afw.amapi.AfwAmapiEnvironmentManager
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.pending.PendingActionManager
import app.pending.PendingActionType
import comm.messages.LogEventType
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AfwBteAccountManager @Inject constructor(
    private val afwAmapiEnvironmentManager: AfwAmapiEnvironmentManager,
    private val afwModifyAccountsManager: AccountRestrictionController,
    private val afwBteAccountStorage: BteAccountInfoStorage,
    @Admin private val admin: ComponentName,
    private val messageBus: MessageBus,
    private val pendingActionManager: PendingActionManager
) : AccountSetupHandler, AccountCreationRepository {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(AfwBteAccountManager::class.java)
    }

    /**
     * Stays null until bindToLifecycle runs, and the methods that use it skip their client call
     * while it is null.
     */
    private var accountSetupClient: AccountSetupClient? = null

    // Emitted states: 0 when the client is bound, 1 when setup starts, 2 when the account is stored, 3 when cancelled
    private val attemptEvents = MutableSharedFlow<Int>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * A failure to list attempts is logged and swallowed, so requestAccountCreation still goes on
     * to start a new attempt. Failures on single cancellations are caught inside cancelAttempt, so
     * one failing attempt does not stop the others.
     */
    private suspend fun cancelAllAttempts() {
        val client = accountSetupClient ?: return
        try {
            client.listAccountSetupAttempts().forEach { cancelAttempt(it) }
        } catch (e: Exception) {
            LOG.error("Could not fetch attempts", e)
        }
    }

    private suspend fun cancelAttempt(attempt: AccountSetupAttempt) {
        accountSetupClient?.let { client ->
            try {
                client.cancelAccountSetupAttempt(
                    CancelAccountSetupAttemptRequest.builder()
                        .setAccountSetupAttempt(attempt)
                        .build()
                )
            } catch (e: Exception) {
                LOG.error("Could not cancel attempt", e)
            }
        }
    }

    /**
     * Emits 1 and suspends restrictions before the request is built, so account changes are
     * allowed while setup runs. If startAccountSetup throws, cancel resumes restrictions and emits
     * 3.
     */
    private suspend fun createAccount(activity: ComponentActivity, enrollmentToken: String) {
        attemptEvents.tryEmit(1)
        afwModifyAccountsManager.suspendRestrictions()
        val request = StartAccountSetupRequest.builder()
            .setEnrollmentToken(enrollmentToken)
            .setNotificationReceiverServiceComponentName(getNotificationReceiverComponent(activity))
            .setAdminComponentName(admin)
            .build()
        val client = accountSetupClient ?: return
        try {
            client.startAccountSetup(request)
        } catch (e: Exception) {
            LOG.error("Failed to begin account setup", e)
            cancel()
        }
    }

    /**
     * Names AccountSetupNotificationReceiver within the given context's package as the
     * notification receiver for the setup request.
     */
    private fun getNotificationReceiverComponent(context: Context): ComponentName {
        return ComponentName(context, AccountSetupNotificationReceiver::class.java)
    }

    /**
     * Reverses the suspendRestrictions in createAccount and emits 3, and both failure paths of
     * account creation end here.
     */
    override fun cancel() {
        afwModifyAccountsManager.resumeRestrictions()
        attemptEvents.tryEmit(3)
    }

    /**
     * Stores the details first and then resumes restrictions and emits 2; note that
     * saveAccountInfo takes email before userId.
     */
    override fun startSetup(deviceId: String, userId: String, email: String, isNewDevice: Boolean) {
        afwBteAccountStorage.saveAccountInfo(deviceId, email, userId, isNewDevice)
        afwModifyAccountsManager.resumeRestrictions()
        attemptEvents.tryEmit(2)
    }

    /**
     * Asks the bound client to open the authentication screen for this attempt, and does nothing
     * if no client is bound yet.
     */
    override suspend fun processSetupAttempt(attempt: AccountSetupAttempt) {
        val request = LaunchAuthenticationActivityRequest.builder()
            .setAccountSetupAttempt(attempt)
            .build()
        accountSetupClient?.launchAuthenticationActivity(request)
    }

    /**
     * Removes pending BTE_ACCOUNT actions, then sends a custom log message and the
     * SEND_DEVICE_INFO action over the message bus.
     */
    override fun reset() {
        pendingActionManager.deletePendingActionsOfType(PendingActionType.BTE_ACCOUNT)
        messageBus.send(DsMessage.create("New Google account has been assigned to the device", LogEventType.CUSTOM_MESSAGE))
        messageBus.send(Message2.fromAction("net.quaritor.mobicontrol.SEND_DEVICE_INFO"))
    }

    /**
     * Each call replaces the previous client, so later calls go through the most recently bound
     * activity's result registry.
     */
    override fun bindToLifecycle(activity: ComponentActivity, lifecycle: Lifecycle) {
        attemptEvents.tryEmit(0)
        val client = AccountSetupClientFactory.create(activity, activity.activityResultRegistry)
        lifecycle.addObserver(client.getLifecycleObserver())
        accountSetupClient = client
    }

    /**
     * With replay = 1 and DROP_OLDEST, a new collector gets the latest state at once, and tryEmit
     * never fails for lack of buffer space.
     */
    override fun observeState(): Flow<Int> {
        return attemptEvents
    }

    /**
     * The steps run in order: prepare, clear old attempts, start. If prepareEnvironment throws, no
     * attempt is cancelled or started, and cancel emits 3.
     */
    override suspend fun requestAccountCreation(activity: ComponentActivity, enrollmentToken: String) {
        try {
            afwAmapiEnvironmentManager.prepareEnvironment(activity)
            cancelAllAttempts()
            createAccount(activity, enrollmentToken)
        } catch (e: Exception) {
            LOG.error("Unexpected error while creating account", e)
            cancel()
        }
    }
}
