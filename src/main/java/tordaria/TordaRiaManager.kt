package tordaria

import app.inactivity.TordaRiaPayload

/**
 * Device inactivity (the screensaver media shown when the device is idle): applies the server's
 * inactivity payload, starts the media screen when the screen times out, stops it, and removes the
 * stored configuration.
 */
interface TordaRiaManager {
    fun processMedia(payload: TordaRiaPayload?): Result<Boolean>

    fun start()

    fun stop()

    fun remove()
}
