package kiosk.wipe

/**
 * Wipes the kiosk's data (its pages and the kiosk sign-in files) when the kiosk is removed.
 * Returns whether a wipe was started.
 */
interface KioskWiper {
    fun wipe(): Boolean
}
