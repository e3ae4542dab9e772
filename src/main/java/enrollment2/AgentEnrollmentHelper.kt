/*
 * Adapts the shared enrollment screen flow for agent enrollment by overriding its hooks for
 * connection setup, failure, sync results and enrollment end. Most overrides run the parent's step
 * first and then add agent work. The hooks for retryable results and auth failure do nothing. A
 * sync result the parent leaves unhandled but that asks for attestation starts a background job
 * that requests the pin, reactivates the snapshot stream and reconnects. At enrollment end one
 * pending action may be queued: terms and conditions when they are acceptable, otherwise device
 * administration when it is not yet active.
 */
package enrollment2

import com.google.inject.Inject
import net.quaritor.mobicontrol.admin.DeviceAdminPendingAction
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager
import app.agent.EnrollmentManager
import app.catalog.provider.CatalogSource
import app.pending.PendingAction
import app.pending.PendingActionManager
import app.pending.PendingActionType
import app.dse.DseEnrollmentService
import app.enrollment.EnrollmentController
import app.settings.SettingsStorage
import app.messagebus.MessageBus
import app.accounts.ConnectionSettings
import app.accounts.DeployServerManager
import app.accounts.ConnectionSettings2
import toast.ToastManager
import comm.messages.SyncResult
import device.snapshot.SnapshotStream
import terms.conditions.TcStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import strings.StringRetriever
import strings.StringKey

class AgentEnrollmentHelper @Inject constructor(
    toastManager: ToastManager,
    messageBus: MessageBus,
    snapshot: SnapshotStream,
    connectionSettings: ConnectionSettings,
    settingsStorage: SettingsStorage,
    private val agentManager: EnrollmentManager,
    private val tcStorage: TcStorage,
    private val pendingActionManager: PendingActionManager,
    private val deviceAdministrationManager: DeviceAdministrationManager,
    deploymentServerStorage: DeployServerManager,
    socketConnectionSettings: ConnectionSettings2,
    private val attestationRepository: EnrollmentController,
    dseEnrollmentManager: DseEnrollmentService,
    private val agentEnrollmentMainScreenStarter: ActivityLifecycleListener,
    private val stringRetriever: StringRetriever,
    private val appCoroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource
) : StatefulEnrollmentScreen(
        toastManager,
        messageBus,
        snapshot,
        connectionSettings,
        settingsStorage,
        agentManager,
        deploymentServerStorage,
        socketConnectionSettings,
        dseEnrollmentManager,
        stringRetriever
    ) {
    /**
     * Left empty, so a retryable result triggers no agent-specific action here.
     */
    override fun handleRetryableResult(code: SyncResult) {
    }

    override fun onAuthFailed() {
    }

    override fun prepareConnection() {
        super.prepareConnection()
        // Pending-action notifications are cleared only after the parent has prepared the
        // connection.
        pendingActionManager.clearNotifications()
    }

    override fun onEnrollmentOk() {
        logger.warn("number of server is: {}", countServers())
    }

    override fun setConnecting(connecting: Boolean) {
        logger.warn("timeout {}", TIMEOUT_SECONDS * 1000)
        if (connecting) {
            // The timeout grows with the server count: three servers give 3 * 30 * 1000 = 90000
            // ms, and an empty list counts as one server, giving 30000 ms. The value is only
            // logged here.
            val timeoutMillis = countServers() * TIMEOUT_SECONDS * 1000
            logger.debug("timeout is set to: {}", timeoutMillis)
        }
    }

    override fun notifyEnrollmentFailed(message: String) {
        logger.warn("start handle Failure, message: {}", message)
        sendTimedMessage(message)
        // Stored auth data is reset after the failure message has been sent.
        agentManager.resetAuthData()

        // Clear stored safety net response when enrollment fails completely
        logger.debug("Enrollment failed, clearing stored safety net response")
        attestationRepository.connect()
        logger.debug("number of server is: {}", countServers())
    }

    override fun handleSyncResult(code: SyncResult): Boolean {
        // The parent sees every result first, and only results it leaves unhandled reach the
        // attestation check.
        val handled = super.handleSyncResult(code)
        if (handled) {
            return true
        }

        if (isAttestationRequest(code)) {
            logger.debug("Server sent attestation request, get result, clear snapshot and reconnect")
            // The work is launched in the app scope on the dispatcher from CatalogSource, so this
            // method returns true at once, before the pin request and reconnect have finished.
            appCoroutineScope.launch(dispatcherProvider.dispatcher()) {
                // Runs in order: the pin request with the 30-second value, then snapshot
                // reactivation, then the reconnect.
                attestationRepository.requestPin(TIMEOUT_SECONDS)
                snapshot.setActive(true)
                logger.debug("Disconnecting and reconnecting")
                reconnect()
            }
            return true
        }
        // Reached only when the parent returned false, so any other result yields false.
        return handled
    }

    override fun sendEnrollmentEnd() {
        super.sendEnrollmentEnd()
        // The lifecycle listener receives the current screenState after the parent has sent the
        // enrollment end.
        agentEnrollmentMainScreenStarter.onLifecycleEvent(screenState)

        // The terms-and-conditions and device-admin pending actions never both come from one call.
        // The device-admin action is considered only when the terms are not acceptable.
        if (tcStorage.isAcceptable) {
            pendingActionManager.addPendingAction(
                PendingAction(
                    PendingActionType.TC_TYPE,
                    stringRetriever.getString(StringKey.TC_POLICY_PENDING),
                    stringRetriever.getString(StringKey.TC_TITLE)
                )
            )
        } else {
            addDeviceAdminPendingAction()
        }
    }

    // An empty server list still counts as one server
    private fun countServers(): Int {
        val servers = serverConfigs.allServers
        return if (servers.isEmpty()) 1 else servers.size()
    }

    private fun addDeviceAdminPendingAction() {
        // Nothing is queued when device admin is already active.
        if (!deviceAdministrationManager.isAdminActive) {
            logger.debug("Adding DEVICE_ADMIN PendingAction")
            pendingActionManager.addPendingAction(DeviceAdminPendingAction(stringRetriever))
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(AgentEnrollmentHelper::class.java)
        /**
         * In seconds. It is multiplied by 1000 for the logged millisecond values and passed
         * unchanged to requestPin.
         */
        private const val TIMEOUT_SECONDS = 30

        private fun isAttestationRequest(code: SyncResult): Boolean =
            code == SyncResult.SYNC_ENROLLMENT_ATTESTATION_REQUEST
    }
}
