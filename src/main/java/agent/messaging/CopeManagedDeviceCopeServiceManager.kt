package agent.messaging

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import android.os.UserHandle
import android.os.UserManager
import app.catalog.provider.CatalogSource
import app.control.MessageType
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.prefs.AfwPreferences
import app.prefs.CopeProfileOwnerService
import app.callback.CopeCallback
import com.google.common.base.Optional
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.admin.Admin
import net.quaritor.mobicontrol.afw.cope.CopeManagedProfileService
import net.quaritor.mobicontrol.preconditions.Preconditions
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Binds to the COPE managed profile service and sends a device info snapshot whenever
 * the work profile connection status changes.
 */
class CopeManagedDeviceCopeServiceManager @Inject constructor(
    private val context: Context,
    private val userManager: UserManager,
    @Admin deviceAdmin: ComponentName,
    devicePolicyManager: DevicePolicyManager,
    private val messageBus: MessageBus,
    private val profileService: CopeAgentManager,
    private val afwPreferences: AfwPreferences,
    dispatcherProvider: CatalogSource,
    private val appScope: CoroutineScope,
) : DeviceAdminServiceBinder(deviceAdmin, devicePolicyManager, afwPreferences) {

    // Creates a MutableSharedFlow to emit the connection state (true when connected to the profile owner service,
    // false when disconnected). This flow will be used to signal the connection state to other parts of the app.
    private val connectionState = MutableSharedFlow<Boolean>()
    /**
     * Read-only view over the raw, undebounced emissions. There is no replay, so a late subscriber
     * gets no current state until the next change.
     */
    private val connectionStateFlow = connectionState.asSharedFlow()

    override fun connect() {
        // Skips a second bind while a profile owner service is already held.
        if (profileService.isConnected()) {
            logger.debug("Already connected to profile owner service")
            return
        }

        val targetUser: Optional<UserHandle> = getTargetUser()
        logger.debug("checking for target user, {}", targetUser)
        if (targetUser.isPresent) {
            val user = targetUser.get()
            logger.debug("user: {}", user)
            // A work user that is stopped or still locked is not bound. connect() then returns
            // without retrying.
            if (userManager.isUserRunning(user) && userManager.isUserUnlocked(user)) {
                val intent = Intent(context, CopeManagedProfileService::class.java)
                logger.debug("bind to service with intent: {}", intent)
                bindAdminService(intent, user) { service ->
                    checkOnlineStatus(service)
                    null
                }
            }
        }
    }

    override fun onServiceBindingDied() {
        // Drops the stored service so a dead binder is no longer handed out.
        profileService.setProfileOwnerService(null)
    }

    override fun onConnected(name: ComponentName) {
        super.onConnected(name)
        // The base class handles the connection before the change is queued for debouncing.
        sendMessageDebounce(true)
    }

    override fun onDisconnected(name: ComponentName) {
        super.onDisconnected(name)
        sendMessageDebounce(false)
    }

    private fun checkOnlineStatus(binder: IBinder) {
        logger.debug("begin")
        // This local shadows the injected profileService field, which is why the callback reaches
        // the field through the outer this.
        val profileService = CopeProfileOwnerService.CopeProfileOwnerServiceStub.asInterface(binder)
        try {
            profileService.registerCallback(object : CopeCallback.RemoteCall() {
                @Throws(RemoteException::class)
                override fun call() {
                    // The provisioned flag is only logged. The service is stored whatever it
                    // returns.
                    val isOnline = profileService.isProvisioned()
                    logger.debug("Profile owner isOnline = {}", isOnline)
                    this@CopeManagedDeviceCopeServiceManager.profileService.setProfileOwnerService(profileService)
                }
            })
        } catch (e: RemoteException) {
            logger.error("Could not check isOnline", e)
            Preconditions.fail(e)
        }
    }

    /**
     * Notifies that the Cope work profile is disabled and sends a request to stop the remote control.
     *
     * This method logs a message indicating that the Cope work profile is disabled and sends
     * a message to the message bus with the tag "RcRv" and the key "RcRvStopped".
     */
    fun notifyProfileDisabled() {
        logger.info("Cope work profile is disabled. Disconnect remote control.")
        messageBus.send(Message2.create("RcRv", "RcRvStopped"))
    }

    companion object {
        /**
         * Debounce window in milliseconds. A status must hold this long before a snapshot is
         * posted.
         */
        const val TIMEOUT = 5000L
        private val logger: Logger = LoggerFactory.getLogger(CopeManagedDeviceCopeServiceManager::class.java)
    }

    /**
     * A public getter that returns a SharedFlow<Boolean>.
     * This flow emits true when the work profile is connected and false when it disconnects.
     * It can be observed elsewhere in the app to respond to connection state changes.
     */
    fun getConnectionStatus(): SharedFlow<Boolean> {
        return connectionStateFlow
    }

    /**
     * Emits the connection state (true or false) to the connectionState SharedFlow
     * from a coroutine launched in appScope.
     */
    // Avoid updating connection status too frequently by debouncing (TIMEOUT)
    fun sendMessageDebounce(connectionState: Boolean) {
        // The flow has no buffer, so emit suspends until subscribers take the value. Launching
        // keeps the binder callbacks from blocking on that.
        appScope.launch {
            this@CopeManagedDeviceCopeServiceManager.connectionState.emit(connectionState)
        }
    }

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * the connectionState declaration. Example: true at 0 ms then false at 2000 ms delivers only
     * false, at 7000 ms. A burst that settles on the value last delivered sends nothing, because
     * of distinctUntilChanged. flowOn moves onEach and catch onto that dispatcher too, since both
     * sit upstream of it.
     */
    init {
        // Observe the connectionState flow to debounce connection status updates and launch actions based on connection state.
        connectionState
            .debounce(TIMEOUT) // Introduces a debounce of TIMEOUT milliseconds between consecutive values.
            // If a new connection state is emitted within TIMEOUT millis, the previous one is ignored.
            .distinctUntilChanged() // Ensures that only distinct values are emitted
            .onEach { isConnectionUp ->
                logger.info("Send snapshot since work profile connection status {}", isConnectionUp)

                // Send the SEND_DEVICEINFO message so a snapshot is sent after the connection status change.
                messageBus.post(MessageType.SEND_DEVICEINFO.asMessage())

                // Update the snapshot sent status in preferences based on the connection state
                afwPreferences.setSnapshotSent(!isConnectionUp)

                // If the connection is lost, notify that the profile is disabled
                if (!isConnectionUp) {
                    // Only a settled disconnect tells remote control to stop.
                    notifyProfileDisabled()
                }
            }
            .catch { e -> // Catches any exceptions that occur within the flow and logs the error
                logger.error("Failed to update connection status", e)
            }
            .flowOn(dispatcherProvider.unavailableCatalog()) // Runs the upstream flow on the dispatcher given by dispatcherProvider.
            .launchIn(appScope) // Launch the flow in the coroutine scope provided by appScope. It manages the coroutine's lifecycle.
    }
}
