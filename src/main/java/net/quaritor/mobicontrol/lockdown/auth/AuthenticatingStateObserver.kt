package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts collecting the authenticating state in a child coroutine of the given scope.
 */
internal class AuthenticatingStateObserver(
    private val activity: LockdownDeviceSessionPinActivity
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Launching lets invoke return at once; collection is cancelled when the scope is.
        scope.launch {
            AuthenticatingStateCollector(activity).invoke()
        }
    }
}
