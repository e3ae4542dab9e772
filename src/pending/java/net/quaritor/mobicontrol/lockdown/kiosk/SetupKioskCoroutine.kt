package net.quaritor.mobicontrol.lockdown.kiosk

import ui.c3_2

class SetupKioskCoroutine(private val activity: KioskActivity) {
    suspend fun run() {
        // The auto-launch step is passed to c3_2.c with the argument 150.
        c3_2.c(150) {
            TriggerAutoLaunchCoroutine(activity).run()
        }
    }
}
