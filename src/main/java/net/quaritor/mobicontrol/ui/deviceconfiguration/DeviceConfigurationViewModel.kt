/*
 * Backs a device configuration screen with a view state built from device, network, cellular,
 * admin-mode and enrollment-approval data, and handles user requests to unenroll, toggle the
 * connection and switch admin mode. Refreshes come from three sources: the message bus
 * destinations in DESTINATIONS, a local broadcast for the RC API changes action, and signal
 * strength callbacks once registerPhoneStateListener has been called. Each update method launches
 * a coroutine on viewModelScope and merges its own fields into the state through setState with
 * copy, so separate updates never overwrite each other's fields. Construction registers the
 * receiver and bus listeners and loads the first state, but onCleared removes only the bus
 * listeners, so callers must release the broadcast receiver and phone listener through their
 * public unregister methods.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.control.MessageType
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageReceiver
import app.mvi.BaseViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import audit.AuditEvent
import audit.AuditEventType
import audit.AuditOutcome
import audit.AuditSink
import communication.ConnectionController
import com.google.inject.Inject
import enrollment.approval.EnrollmentApprovalManager
import app.catalog.provider.CatalogSource
import kotlinx.coroutines.launch
import java.util.Date
import net.quaritor.mobicontrol.admin.AdminModeManager
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel

internal class DeviceConfigurationViewModel(
    private val messageBus: MessageBus,
    private val adminModeManager: AdminModeManager,
    private val communicationManager: ConnectionController,
    private val deviceConfigurationModel: DeviceConfigurationModel,
    private val localBroadcastManager: LocalBroadcastManager,
    private val context: Context,
    private val auditLogger: AuditSink,
    private val enrollmentApprovalStateStorage: EnrollmentApprovalManager,
    private val dispatchersProvider: CatalogSource,
    initialState: DeviceConfigurationViewState = DeviceConfigurationViewState()
) : BaseViewModel<DeviceConfigurationViewState, DeviceConfigurationViewEvent>(initialState) {

    /**
     * Runs for every message on the registered destinations. The two network-failure destinations
     * also emit a one-shot error event, and every message, including those two, then refreshes the
     * base model, connection status and admin mode.
     */
    private val messageListener = MessageReceiver { message ->
        if (message.isSameDestination("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION")) {
            sendEvent(DeviceConfigurationViewEvent.Error(R.string.str_no_connection))
        } else if (message.isSameDestination("net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION")) {
            sendEvent(DeviceConfigurationViewEvent.Error(R.string.str_blacklisted_connection))
        }
        updateBaseModel()
        updateConnectionStatus()
        updateAdminMode()
    }

    /**
     * Only the RC API changes action is registered for this receiver, and it refreshes just the
     * base model, which in turn also refreshes configuration details and cellular status.
     */
    private val broadcastReceiver = object : BroadcastReceiverWrapper() {
        override fun onProcess(context: Context, intent: Intent) {
            updateBaseModel()
        }
    }

    /**
     * Injected counterpart of the constructor, since ViewModelProvider needs a factory to pass
     * these dependencies. It leaves initialState at its default.
     */
    class Factory @Inject constructor(
        private val messageBus: MessageBus,
        private val adminModeManager: AdminModeManager,
        private val communicationManager: ConnectionController,
        private val deviceConfigurationModel: DeviceConfigurationModel,
        private val localBroadcastManager: LocalBroadcastManager,
        private val context: Context,
        private val auditLogger: AuditSink,
        private val enrollmentApprovalStateStorage: EnrollmentApprovalManager,
        private val dispatchersProvider: CatalogSource,
    ) : ViewModelProvider.Factory {

        /**
         * The cast is unchecked, but it is reached only after isAssignableFrom confirms that the
         * requested class accepts this view model; any other class throws instead.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            if (modelClass.isAssignableFrom(DeviceConfigurationViewModel::class.java)) {
                DeviceConfigurationViewModel(
                    messageBus,
                    adminModeManager,
                    communicationManager,
                    deviceConfigurationModel,
                    localBroadcastManager,
                    context,
                    auditLogger,
                    enrollmentApprovalStateStorage,
                    dispatchersProvider,
                )
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            } as T
    }

    /**
     * Lazy, so no PhoneStateListener is created until registerPhoneStateListener or
     * unregisterPhoneStateListener first touches it. Both calls receive the same instance, which
     * lets LISTEN_NONE remove the registration that was made earlier.
     */
    private val cellularStateChangeListener: PhoneStateListener by lazy {
        object : PhoneStateListener() {
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                updateCellularStatus()
            }
        }
    }

    /**
     * Declared above the init block because Kotlin runs initializers in declaration order. The
     * init block calls updateBaseModel, which reaches updateCellularStatus, and that needs this
     * field to be set.
     */
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Listeners are registered before the first refresh, so a change that arrives during
     * construction still triggers a later update.
     */
    init {
        registerBroadcastReceiver()
        registerMessageBusListeners()
        updateAdminMode()
        updateConnectionStatus()
        updateBaseModel()
    }

    /**
     * An empty details string is recorded for successful requests, while failures carry the reason
     * passed by doUnenrollment.
     */
    private fun auditLogUserUnenrollmentRequest(success: Boolean, details: String = "") {
        val event = AuditEvent(
            Date(),
            AuditEventType.UNENROLLMENT_BY_USER,
            if (success) AuditOutcome.SUCCESS else AuditOutcome.FAILURE,
            details
        )
        auditLogger.log(event)
    }

    /**
     * The success audit is written before the message is sent and does not wait for it, so it
     * records that the request was issued, not that unenrollment finished.
     */
    private fun doUnenrollmentCompanionInternal() {
        auditLogUserUnenrollmentRequest(true)
        viewModelScope.launch(dispatchersProvider.unavailableCatalog()) {
            messageBus.sendMessage(Message2.fromDestination("net.quaritor.mobicontrol.migration.SEND_DEVICE_ADMIN_MESSAGE"))
        }
    }

    /**
     * Both sends run inside one coroutine, so UNENROLL_AGENT is always sent before
     * SETTINGS_REQUIRED.
     */
    private fun doUnenrollmentInternal() {
        auditLogUserUnenrollmentRequest(true)
        viewModelScope.launch(dispatchersProvider.unavailableCatalog()) {
            messageBus.sendMessage(MessageType.UNENROLL_AGENT.asMessage())
            messageBus.sendMessage(MessageType.SETTINGS_REQUIRED.asMessage())
        }
    }

    /**
     * Uses the first non-null of network operator name, SIM operator name and SIM operator. When
     * roaming, it appends the localized roaming label in parentheses, giving for example
     * "OperatorX (Roaming)".
     */
    private fun getCellularProvider(): String = StringBuilder().apply {
        append(
            telephonyManager.networkOperatorName
                ?: telephonyManager.simOperatorName
                ?: telephonyManager.simOperator
        )
        if (telephonyManager.isNetworkRoaming) append(" (${context.getString(R.string.CellularRoaming)})")
    }.toString()

    /**
     * A provider is shown only when the SIM is ready, the network type is known and airplane mode
     * is off. If any one check fails, the unreachable text is used instead.
     */
    private fun getCellularStatus() = if (
        telephonyManager.simState == TelephonyManager.SIM_STATE_READY &&
        telephonyManager.networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN &&
        !isAirplaneModeActive()
    ) {
        getCellularProvider()
    } else {
        context.getString(R.string.CellularValueUnreachable)
    }

    /**
     * A missing setting falls back to 0 and so counts as off, while any non-zero value counts as
     * on.
     */
    private fun isAirplaneModeActive() =
        Settings.System.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    private fun registerBroadcastReceiver() {
        localBroadcastManager.registerReceiver(broadcastReceiver, IntentFilter("net.quaritor.mobicontrol.RC_API_CHANGES"))
    }

    /**
     * Iterates the same DESTINATIONS array as registerMessageBusListeners, so every registration
     * made there is removed here.
     */
    private fun unregisterMessageBusListeners() {
        DESTINATIONS.forEach { i -> messageBus.unregisterListener(i, messageListener) }
    }

    /**
     * Unlike updateBaseModel's own fields, the configuration details are read inside the setState
     * lambda, within a coroutine on dispatchersProvider.unavailableCatalog().
     */
    private fun updateConfigurationDetails() {
        viewModelScope.launch(dispatchersProvider.unavailableCatalog()) {
            setState {
                copy(configurationDetails = deviceConfigurationModel.getConfigurationDetails())
            }
        }
    }

    override fun onCleared() {
        unregisterMessageBusListeners()
        super.onCleared()
    }

    /**
     * Keeps the same branch order as shouldUserConfirmUnenrollment. A block by policy wins over
     * every other case and sends nothing. A companion app sends its message only when both the
     * network is available and the connection is up. Every other case unenrolls with no further
     * checks.
     */
    fun doUnenrollment() {
        if (isUnenrollBlocked()) {
            auditLogUserUnenrollmentRequest(false, "Blocked by policy")
        } else if (isCompanionApp()) {
            if (isNetworkAvailable() && isConnected()) {
                doUnenrollmentCompanionInternal()
            } else {
                auditLogUserUnenrollmentRequest(false, "Cannot unenroll companion app when disconnected")
            }
        } else {
            doUnenrollmentInternal()
        }
    }

    fun isAdminMode(): Boolean = adminModeManager.isAdminMode

    fun isAdminModeConfigured(): Boolean = adminModeManager.isAdminModeConfigured

    fun isBaseModelConfigured(): Boolean = deviceConfigurationModel.isConfigured()

    fun isCompanionApp(): Boolean = deviceConfigurationModel.isCompanionApp()

    fun isConnected(): Boolean = communicationManager.isConnected

    fun isNetworkAvailable(): Boolean = deviceConfigurationModel.isNetworkAvailable()

    fun isUnenrollBlocked(): Boolean = deviceConfigurationModel.isUnenrollBlocked()

    /**
     * Registers the same listener on all six destinations, so one listener object handles every
     * refresh trigger.
     */
    fun registerMessageBusListeners() {
        DESTINATIONS.forEach { messageBus.registerListener(it, messageListener) }
    }

    fun registerPhoneStateListener() {
        telephonyManager.listen(cellularStateChangeListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    /**
     * Toggles the connection. When it is disconnected, a silent connect is requested; in any other
     * state, a disconnect is requested.
     */
    fun requestConnectionChange() {
        viewModelScope.launch(dispatchersProvider.unavailableCatalog()) {
            messageBus.sendMessage(
                (if (communicationManager.isDisconnected)
                    MessageType.CONNECT_SILENT else
                    MessageType.DISCONNECT).asMessage()
            )
        }
    }

    /**
     * For example, a non-companion device returns false while the base model is unconfigured, yet
     * doUnenrollment on that device would still unenroll without asking.
     */
    fun shouldUserConfirmUnenrollment() = when {
        isUnenrollBlocked() -> false
        isCompanionApp() -> isNetworkAvailable() && isConnected()
        else -> isBaseModelConfigured()
    }

    /**
     * When admin mode is not configured, no switch is attempted, but the state is still refreshed.
     */
    fun switchAdminMode() {
        viewModelScope.launch(dispatchersProvider.unavailableCatalog()) {
            if (isAdminModeConfigured()) {
                if (adminModeManager.isAdminMode) {
                    adminModeManager.enterUserMode()
                } else {
                    adminModeManager.attemptAdminMode()
                }
            }
            // The refresh runs after the switch call within the same coroutine, so the state
            // reflects whatever mode the manager reports once that call returns.
            updateAdminMode()
        }
    }

    fun unregisterBroadcastReceiver() {
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
    }

    fun unregisterPhoneStateListener() {
        telephonyManager.listen(cellularStateChangeListener, PhoneStateListener.LISTEN_NONE)
    }

    fun updateAdminMode() {
        viewModelScope.launch {
            setState {
                copy(isAdminMode = adminModeManager.isAdminMode)
            }
        }
    }

    /**
     * The fields set here come from a coroutine launched without a dispatcher argument. The two
     * calls below start their own coroutines, so the three state updates may finish in any order.
     */
    fun updateBaseModel() {
        viewModelScope.launch {
            setState {
                copy(
                    osVersion = deviceConfigurationModel.getOsVersion(),
                    deviceModel = deviceConfigurationModel.getModel(),
                    manufacturer = deviceConfigurationModel.getManufacturer(),
                    wifiDetails = deviceConfigurationModel.getWifiDetails(),
                    agentVersion = deviceConfigurationModel.getAgentVersion(),
                    deviceName = deviceConfigurationModel.getDeviceName(),
                    hasConnectionConfiguration = deviceConfigurationModel.isConfigured(),
                    enrollmentApprovalPending = enrollmentApprovalStateStorage.isPending()
                )
            }
        }
        updateConfigurationDetails()
        updateCellularStatus()
    }

    /**
     * The status is computed before setState, so the telephony and settings reads happen outside
     * the state update lambda.
     */
    fun updateCellularStatus() {
        viewModelScope.launch(dispatchersProvider.unavailableCatalog()) {
            val cellularStatus = getCellularStatus()
            setState {
                copy(cellularStatus = cellularStatus)
            }
        }
    }

    fun updateConnectionStatus() {
        viewModelScope.launch(dispatchersProvider.unavailableCatalog()) {
            // The whole ConnectionStatusInfo object is built before setState is called, then
            // stored in one copy.
            val connectionStatusInfo = ConnectionStatusHelper.createConnectionStatusInfo(communicationManager)
            setState {
                copy(connectionStatusInfo = connectionStatusInfo)
            }
        }
    }

    companion object {
        // Message bus destinations that trigger a refresh of the view state
        private val DESTINATIONS = arrayOf(
            "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY",
            "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED",
            "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION",
            "net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION",
            "net.quaritor.mobicontrol.ENROLLMENT_APPROVAL_STATE_CHANGE",
            "net.quaritor.mobicontrol.admin.progress.MODE_SWITCH"
        )
    }
}
