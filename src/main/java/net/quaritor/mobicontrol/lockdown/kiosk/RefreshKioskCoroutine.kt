/*
 * Returns the given appRefresh flag unchanged and does no other work.
 */
package net.quaritor.mobicontrol.lockdown.kiosk

class RefreshKioskCoroutine {
    suspend fun refresh(appRefresh: Boolean): Boolean {
        return appRefresh
    }
}
