package net.quaritor.mobicontrol.lockdown

import android.content.Context
import android.content.Intent
import app.catalog.provider.CatalogSource
import app.messagebus.Message2
import app.messagebus.Priority
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import lockdown.KioskActivityLauncher
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Singleton
@Subscriber
class AutoLaunchManager @Inject constructor(
    private val context: Context,
    private val lockdownTemplateService: LockdownHtmlProvider,
    private val lockdownStorage: LockdownSettingsStore,
    private val kioskUiHelper: KioskActivityLauncher,
    appScope: CoroutineScope,
    dispatcherProvider: CatalogSource,
) {

    private var hasAutoLaunched = false
    private var isLockdownApplied = false

    /**
     * A shared flow used to trigger auto launch events. Provides a buffer of recent states
     * and handles slow consumers by dropping oldest values.
     */
    private val autoLaunchState = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = MAX_BUFFERED_STATES,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /** Combined flow that applies debouncing to rapid state changes. */
    private val autoLaunchFlow: Flow<Boolean>

    init {
        // This is read once at construction, so later changes to the stored delay have no effect.
        // For example, a stored 1000 ms gives a 1433 ms window.
        val maxDebounceTime = lockdownStorage.finishedDelayMillis + 433L

        LOGGER.debug("Creating debounce Flow with a maximum duration of {} ms", maxDebounceTime)
        // A true is held for the whole window and is replaced if any newer value arrives first. A
        // false has zero delay and passes at once, replacing any pending true. After catch handles
        // an error, the flow completes and no further updates are processed.
        autoLaunchFlow = autoLaunchState
            .debounce { state -> delayIfEnabled(maxDebounceTime, state) }  // Apply debounce for state changes
            .onEach { updateAutoLaunch(it) }   // Process debounced updates
            .catch { throwable ->
                LOGGER.error("Failed to update auto launch state", throwable)
            }
            .flowOn(dispatcherProvider.unavailableCatalog())
        // This is the single internal collector. Each extra collector of getAutoLaunchFlow would
        // run updateAutoLaunch again for every value.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            getAutoLaunchFlow().collect()
        }
    }

    private fun launchAutoLaunchUri() {
        LOGGER.debug("Begin")

        val uri = findAutoLaunchUri() ?: run {
            LOGGER.debug("Could not find URI to launch")
            return
        }

        val intent = kioskUiHelper.createIntent(context).apply {
            putExtra("perform_auto_launch", true)
            putExtra("auto_launch_uri", uri)
        }
        startKioskActivity(context, intent)
    }

    @Synchronized
    private fun updateAutoLaunch(shouldAutoLaunch: Boolean) {
        LOGGER.debug("shouldAutoLaunch: {}, isLockdownApplied: {}, hasAutoLaunched: {}", shouldAutoLaunch, isLockdownApplied, hasAutoLaunched)
        // A launch happens at most once per true-run. Only a false clears hasAutoLaunched, and a
        // true while lockdown is off does nothing.
        when {
            // Only auto launch if conditions are met and we haven't already launched
            shouldAutoLaunch && isLockdownApplied && !hasAutoLaunched -> {
                launchAutoLaunchUri()
                // The flag is set even when no URI was found or no activity resolved, so another
                // attempt needs a false first.
                hasAutoLaunched = true
            }

            // Reset the flag if auto launch is canceled
            !shouldAutoLaunch -> {
                hasAutoLaunched = false
            }
            else -> Unit
        }
    }

    fun getAutoLaunchFlow(): Flow<Boolean> = autoLaunchFlow

    /**
     * Attempts to find the auto launch URI from the currently active profile.
     *
     * @return The URI that should be auto launched, or null if no auto launchable menu item exists in the profile
     */
    fun findAutoLaunchUri(): String? = lockdownTemplateService.profile?.let { profile ->
        LOGGER.debug("Profile path: {}", profile.filePath)
        profile.menuItems.filterNotNull().firstOrNull { it.shouldAutoLaunch() }?.uriString
    }

    @Subscriptions(
        Subscription("net.quaritor.mobicontrol.agentWipe"),
        Subscription("net.quaritor.mobicontrol.lockdown"),
        Subscription(value = "net.quaritor.mobicontrol.lockdown.autolaunch", withPriority = Priority.LOW),
    )
    fun onMessageReceived(message: Message2) {
        val destination: String = message.destination
        val action: String? = message.action
        LOGGER.debug("Message received. Action: {}, Destination: {}", action, destination)

        // An agent wipe and a lockdown finish both clear lockdown, which also emits a reset.
        when {
            "net.quaritor.mobicontrol.agentWipe" == destination ||
            "net.quaritor.mobicontrol.lockdown" == destination && "finish" == action
                -> {
                setLockdownApplied(false)
            }

            "net.quaritor.mobicontrol.lockdown" == destination && "start" == action -> {
                setLockdownApplied(true)
            }

            "net.quaritor.mobicontrol.lockdown.autolaunch" == destination &&
                "lockdown_profile_switched" == action &&
                lockdownStorage.shouldAutoLaunchOnProfileSwitch() -> {
                // The false goes first so hasAutoLaunched is cleared and the new profile can
                // launch again.
                resetAutoLaunchState()
                triggerAutoLaunch()
            }
        }
    }

    /**
     * Triggers a reset of the auto launch state.
     * This is synchronous and will complete immediately.
     */
    fun resetAutoLaunchState() {
        LOGGER.debug("Resetting auto launch state")
        // With no replay and DROP_OLDEST, tryEmit never suspends. Beyond 16 buffered values the
        // oldest is dropped, and a value emitted with no collector is lost.
        autoLaunchState.tryEmit(false)
    }

    /**
     * Sets whether lockdown is applied. If [lockdownApplied] is false, the auto launch state is reset.
     */
    @Synchronized
    fun setLockdownApplied(lockdownApplied: Boolean) {
        LOGGER.debug("Desired state: {}", lockdownApplied)
        isLockdownApplied = lockdownApplied
        if (!lockdownApplied) {
            resetAutoLaunchState()
        }
    }

    /**
     * Triggers an auto launch event.
     * This is synchronous and will complete immediately.
     */
    fun triggerAutoLaunch() {
        LOGGER.debug("Triggering auto launch")
        autoLaunchState.tryEmit(true)
    }

    companion object {
        const val DEBOUNCE_DELAY_MS = 100L

        private const val MAX_BUFFERED_STATES = 16

        val LOGGER: Logger = LoggerFactory.getLogger(AutoLaunchManager::class.java)

        private fun delayIfEnabled(forMillis: Long, state: Boolean): Long =
            if (state) forMillis else 0L

        private fun startKioskActivity(context: Context, intent: Intent) {
            // startActivity is called only when some activity resolves the intent; otherwise it
            // would throw ActivityNotFoundException.
            if (context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
                context.startActivity(intent)
            } else {
                LOGGER.warn("Start Kiosk activity skipped because it's not available")
            }
        }
    }
}
