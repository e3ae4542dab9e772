/*
 * Loads the configured splash logo from storage.logoPath, scaled by RemoteResolutions against the
 * splash_logo_width dimension, which getDimension returns in pixels for the current display.
 */
package net.quaritor.mobicontrol.lockdown.kiosk

import android.graphics.Bitmap
import app.kiosk.KioskSplashConfigPrefs
import net.quaritor.mobicontrol.core.ui.R
import app.util2.RemoteResolutions

class SplashBitmapLoader(
    private val storage: KioskSplashConfigPrefs,
    private val activity: KioskActivity,
) {
    fun load(): Bitmap =
        RemoteResolutions.loadScaledBitmap(
            storage.logoPath,
            activity.resources.getDimension(R.dimen.splash_logo_width),
            activity.applicationContext
        )
}
