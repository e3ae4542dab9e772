/*
 * Packs a base color, a background color and an optional logo into a ThemeState, in that order,
 * with no validation or conversion.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.graphics.Bitmap

internal class ThemeCombiner {
    /**
     * A null logo is stored as null.
     */
    suspend operator fun invoke(
        baseColor: String,
        bgColor: String,
        logo: Bitmap?,
    ): LockdownDeviceSessionPinViewModel.ThemeState =
        LockdownDeviceSessionPinViewModel.ThemeState(baseColor, bgColor, logo)
}
