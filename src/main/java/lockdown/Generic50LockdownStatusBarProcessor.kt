/*
 * Keeps a status bar cover overlay in step with screen-off and user-present broadcasts. Each
 * handled broadcast refreshes the overlay height at once and emits into a shared flow. A collector
 * started in init debounces that flow by delayMillis and then refreshes the full overlay layout,
 * so a burst of broadcasts yields one layout refresh once they stop. The collector and every
 * emitter run in appScope on the dispatcher from dispatcherProvider.unavailableCatalog().
 */
package lockdown

import android.app.KeyguardManager
import android.content.Context
import android.hardware.display.DisplayManager
import app.catalog.provider.CatalogSource
import app.messagebus.Message2
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Subscriber
open class Generic50LockdownStatusBarProcessor @Inject constructor(
    private val context: Context,
    private val lockdownStatusBarCoverView: StatusBarOverlay,
    private val keyGuardManager: KeyguardManager,
    private val displayManager: DisplayManager,
    private val lockdownStorage: LockdownSettingsStore,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
) {
    /**
     * With no replay and no buffer, emit waits for the collector to take the value, and an emit
     * made before the collector subscribes is dropped.
     */
    private val updateEvents = MutableSharedFlow<Unit>()

    init {
        // Bursts of update requests are coalesced before the cover layout is refreshed
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            updateEvents
                .debounce(delayMillis)
                .onEach { lockdownStatusBarCoverView.refreshOverlayLayout(context, displayManager, keyGuardManager, lockdownStorage) }
                .collect()
        }
    }

    private fun updateStatusBarCover() {
        lockdownStatusBarCoverView.refreshOverlayHeight(context, lockdownStorage)
    }

    /**
     * Emitting inside a launched coroutine keeps callers from suspending; for example, three calls
     * 300 ms apart give one layout refresh about 1,000 ms after the last one.
     */
    protected fun scheduleDelayedCoverUpdate() {
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            updateEvents.emit(Unit)
        }
    }

    @Subscriptions(
        Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"),
        Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON"),
        Subscription("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
    )
    open fun onBroadcastReceived(message: Message2) {
        // SCREEN_ON is subscribed but returns here, so only SCREEN_OFF and USER_PRESENT touch the
        // overlay unless a subclass overrides this method.
        if (message.isDestination("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON")) {
            logger.debug("Ignore SCREEN_ON broadcast")
            return
        }
        updateStatusBarCover()
        scheduleDelayedCoverUpdate()
    }

    companion object {
        const val delayMillis = 1_000L
        private val logger: Logger = LoggerFactory.getLogger(Generic50LockdownStatusBarProcessor::class.java)
    }
}
