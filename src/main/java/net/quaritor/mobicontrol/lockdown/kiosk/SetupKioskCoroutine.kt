package net.quaritor.mobicontrol.lockdown.kiosk

import kotlinx.coroutines.withTimeout

class SetupKioskCoroutine(private val activity: KioskActivity) {
    suspend fun run() {
        // The auto-launch step is passed to withTimeout with the argument 150.
        withTimeout(150) {
            TriggerAutoLaunchCoroutine(activity).run()
        }
    }
}
