package kiosk.wipe

/**
 * The kiosk wiper of devices whose kiosk keeps no data of its own to wipe: it starts no wipe.
 */
class NoOpKioskWiper : KioskWiper {
    override fun wipe(): Boolean = false
}
