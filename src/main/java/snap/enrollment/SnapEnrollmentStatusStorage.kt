/*
 * Persists the Snap enrollment status as an integer setting, and clears it when the Snap package
 * is uninstalled or the agent is wiped. Reads and writes switch to the context returned by
 * unavailableCatalog(). Writes run in a launched coroutine, so store returns before the save
 * finishes and reports success only through its callback.
 */
package snap.enrollment

import app.catalog.provider.CatalogSource
import app.messagebus.Message2
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.settings.SettingsKey
import app.settings.SettingsStorage
import app.settings.StorageValue
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Utility class for persisting [SnapEnrollmentStatus] in [SettingsStorage].
 */
@Subscriber
class SnapEnrollmentStatusStorage @Inject constructor(
    private val dispatcherProvider: CatalogSource,
    private val coroutineScope: CoroutineScope,
    private val settingStorage: SettingsStorage
) {

    suspend fun retrieve(): SnapEnrollmentStatus = withContext(dispatcherProvider.unavailableCatalog()) {
        // When no integer is stored, the DEFAULT status's value is used and then mapped back
        // through fromValue.
        val storedValue = settingStorage.get(SettingsKey.of(STORAGE_KEY)).asInteger().or(SnapEnrollmentStatus.DEFAULT.value)

        SnapEnrollmentStatus.fromValue(storedValue)
    }

    fun store(status: SnapEnrollmentStatus, onSave: () -> Unit) {
        // Works as fire-and-forget: onSave runs inside the launched coroutine on that context, and
        // is never called if put returns false.
        coroutineScope.launch {
            withContext(dispatcherProvider.unavailableCatalog()) {
                val saved = settingStorage.put(SettingsKey.of(STORAGE_KEY), StorageValue.of(status.value))

                if (saved) {
                    onSave()
                }
            }
        }
    }

    @Subscriptions(
        Subscription(value = DEVICE_PACKAGE_UNINSTALL_ACTION),
        Subscription(value = AGENT_WIPE)
    )
    /**
     * Both subscribed actions arrive at this one method, so the action check decides which branch
     * runs; any other action is ignored.
     */
    fun onMessage(message: Message2) {
        if (message.hasAction(DEVICE_PACKAGE_UNINSTALL_ACTION)) {
            val uninstalledPackageName = message.data.getString(PACKAGE_EXTRA_NAME)
            // A missing package extra does not match, so nothing is removed.
            if (SNAP_PACKAGE_NAME == uninstalledPackageName) {
                // Remove the setting value when Snap is uninstalled.
                settingStorage.remove(STORAGE_KEY)
            }
        } else if (message.hasAction(AGENT_WIPE)) {
            // Remove the setting value when the agent is wiped.
            settingStorage.remove(STORAGE_KEY)
        }
    }

    companion object {
        const val STORAGE_KEY = "SnapEnrollmentStatus"

        private const val AGENT_WIPE = "net.quaritor.mobicontrol.agentWipe"
        private const val DEVICE_PACKAGE_UNINSTALL_ACTION = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"
        private const val SNAP_PACKAGE_NAME = "net.quaritor.snap"
        private const val PACKAGE_EXTRA_NAME = "package"
    }
}
