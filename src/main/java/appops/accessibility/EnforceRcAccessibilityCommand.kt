/*
 * Handles a script command whose first argument turns enforcement of remote-control accessibility
 * on ("1") or off (anything else), saving that choice in the preferences first. Enabling restarts
 * the agent after a delay if the generic plugin is available, and otherwise posts an info message
 * to the user. Disabling clears queued accessibility-permission-grant actions, dispatches a
 * disable message to the plugin service, and then schedules the same delayed restart. The restart
 * runs on appScope, so execute returns OK before it happens.
 */
package appops.accessibility

import android.annotation.SuppressLint
import android.content.Context
import net.quaritor.mobicontrol.core.R
import app.agent.AgentRestarter
import app.catalog.provider.CatalogSource
import app.control.MessageType
import app.galmerio.MdmAvailabilityCheck
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageDispatchers
import app.pending.PendingActionManager
import app.pending.PendingActionType
import app.policy.AccessibilityPrefs
import app.script.CommandRunner
import app.script.ScriptResult
import app.script.ShebangException
import comm.messages.LogEventType
import ds.message.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.ds.message.DsMessage
import org.slf4j.LoggerFactory
import com.google.inject.Inject

/**
 * Script command that turns enforcement of the generic remote-control accessibility service on or off.
 */
class EnforceRcAccessibilityCommand @Inject constructor(
        private val context: Context,
        private val messageBus: MessageBus,
        private val agentRestartManager: AgentRestarter,
        private val sotiGenericAccessibilityPreference: AccessibilityPrefs,
        private val genericPluginDetector: MdmAvailabilityCheck,
        private val pendingActionManager: PendingActionManager,
        private val appScope: CoroutineScope,
        private val dispatcherProvider: CatalogSource
) : CommandRunner {

    companion object {

        const val COMMAND_NAME = "enforce_rcaccessibility"


        /**
         * minimum number of arguments
         */
        private const val MIN_ARGUMENTS = 1

        /**
         * Only this exact first argument enables; any other value, such as "0", "true" or "",
         * disables.
         */
        private const val ENABLED_ARG = "1"

        /**
         * Delay time in milliseconds before the agent restart
         */
        private const val RESTART_DELAY_MS = 2000L

        private val LOGGER = LoggerFactory.getLogger(EnforceRcAccessibilityCommand::class.java)
    }

    /**
     * Removes every queued pending action of the accessibility-permission-grant type, then
     * refreshes the pending list so the removal is reflected.
     */
    private fun grantAccessibilityPermission() {
        pendingActionManager.deletePendingActionsOfType(PendingActionType.ACCESSIBILITY_SERVICE_PERMISSION_GRANT)
        pendingActionManager.refreshPendingList()
    }

    /**
     * Pending grants are cleared before the plugin service is told to disable, and the restart is
     * scheduled last.
     */
    private fun disableGenericPlugin() {
        grantAccessibilityPermission()
        messageBus.dispatchMessage(
                Message2.forDestination("net.quaritor.mobicontrol.DISABLE_GENERIC_PLUGIN_SERVICE"),
                MessageDispatchers.safeDispatcher())
        scheduleAgentRestart()
    }

    @SuppressLint("CheckResult")
    private fun scheduleAgentRestart() {
        // The launched job is not kept, so nothing here can cancel it once started; it runs on the
        // dispatcher from fallbackCatalog.
        appScope.launch(dispatcherProvider.fallbackCatalog()) {
            delay(RESTART_DELAY_MS)
            // After the 2000 ms wait, the disconnect message goes out before requestRestart is
            // called.
            messageBus.sendMessage(MessageType.DISCONNECT.asMessage())
            LOGGER.warn("+++ Halting process for a restart!!")
            agentRestartManager.requestRestart()
        }
    }

    /**
     * A restart only happens when the generic plugin is present; otherwise the user is told and
     * nothing restarts.
     */
    private fun restartOrNotify() {
        if (genericPluginDetector.isAvailable) {
            scheduleAgentRestart()
        } else {
            notifyUser()
        }
    }

    private fun notifyUser() {
        // Both format arguments of the resource string are filled with zero.
        val msg = String.format(context.getString(R.string.generic_plugin_not_installed), 0, 0)
        messageBus.sendMessage(DsMessage.create(msg, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO))
    }

    /**
     * An empty array logs an error and returns FAILED without touching the preferences. For
     * example, ["1"] stores true and calls restartOrNotify, ["0"] stores false and calls
     * disableGenericPlugin, and extra arguments are ignored.
     */
    @Throws(ShebangException::class)
    override fun execute(arguments: Array<String>): ScriptResult {
        if (arguments.size < MIN_ARGUMENTS) {
            LOGGER.error("too few arguments. args count[{}] ", arguments.size)
            return ScriptResult.FAILED
        }

        val isEnable = ENABLED_ARG == arguments[0]
        // The preference is saved before any side effect, so it persists even when the plugin is
        // missing.
        sotiGenericAccessibilityPreference.setEnforceRcAccessibility(isEnable)

        if (isEnable) {
            restartOrNotify()
        } else {
            disableGenericPlugin()
        }

        return ScriptResult.OK
    }
}
