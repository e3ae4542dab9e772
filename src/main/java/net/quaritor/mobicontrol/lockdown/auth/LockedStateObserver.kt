package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts collecting the locked state in a child coroutine of the given scope.
 */
internal class LockedStateObserver(
    private val activity: LockdownDeviceSessionPinActivity
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Launching lets invoke return at once; collection is cancelled with the scope.
        scope.launch {
            LockedStateCollector(activity).invoke()
        }
    }
}
