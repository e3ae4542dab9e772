/*
 * Reads and writes system screen settings through Settings.System, using the context's content
 * resolver for every access and keeping no state beyond the context. The getters wrap each read in
 * a Result and turn a missing setting into a SettingsException. The brightness setters check write
 * permission before writing and report denial or a rejected write through the shared failure
 * helper. The rotation and timeout setters write directly and return nothing, and rotation takes a
 * separate path when isLargeScreen is true.
 */
package app.screen

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.provider.Settings.System.ACCELEROMETER_ROTATION
import android.provider.Settings.System.SCREEN_BRIGHTNESS
import android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE
import android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
import android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
import android.provider.Settings.System.SCREEN_OFF_TIMEOUT
import android.provider.Settings.System.USER_ROTATION
import android.view.WindowManager
import com.google.inject.Inject
import net.quaritor.mobicontrol.appcontrol.SettingsException
import net.quaritor.mobicontrol.appcontrol.SettingsException.Type.NO_PERMISSION
import net.quaritor.mobicontrol.appcontrol.SettingsException.Type.UNKNOWN

/**
 * Default implementation based on the underlying Android API.
 *
 * @param context the context for obtaining the system services
 */
open class SystemScreenSettings @Inject constructor(
    private val context: Context
) : ScreenSettings {

    override fun getBrightness(): Any = try {
            Result.success(
                Settings.System.getInt(contentResolver, SCREEN_BRIGHTNESS_MODE) == SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            )
        } catch (e: Settings.SettingNotFoundException) {
            // A missing setting is returned as a failed Result of type UNKNOWN instead of being
            // thrown to the caller.
            Result.failure<Boolean>(SettingsException(e, UNKNOWN))
        }

    override fun getScreenOffTimeout(): Any = try {
            Result.success(Settings.System.getInt(contentResolver, SCREEN_BRIGHTNESS))
        } catch (e: Settings.SettingNotFoundException) {
            Result.failure<Int>(SettingsException(e, UNKNOWN))
        }

    /**
     * Without write-settings permission no write is attempted, and the result is a failure of type
     * NO_PERMISSION.
     */
    override fun setBrightness(value: Int) = if (Settings.System.canWrite(context)) {
        // putInt returns false when the system rejects the write, which becomes a failure of type
        // UNKNOWN.
        if (Settings.System.putInt(contentResolver, SCREEN_BRIGHTNESS, value)) {
            Result.success(Unit)
        } else {
            failure(BRIGHTNESS_FAILED_MESSAGE)
        }
    } else {
        failure(PERMISSION_DENIED_MESSAGE, NO_PERMISSION)
    }

    override fun setAutoBrightnessEnabled(enabled: Boolean) = if (Settings.System.canWrite(context)) {
        // Maps the flag onto the platform mode constants, so true is stored as automatic and false
        // as manual.
        val mode = if (enabled) SCREEN_BRIGHTNESS_MODE_AUTOMATIC else SCREEN_BRIGHTNESS_MODE_MANUAL
        if (Settings.System.putInt(contentResolver, SCREEN_BRIGHTNESS_MODE, mode)) {
            Result.success(Unit)
        } else {
            failure(BRIGHTNESS_FAILED_MESSAGE)
        }
    } else {
        failure(PERMISSION_DENIED_MESSAGE, NO_PERMISSION)
    }

    override fun setScreenRotationEnabled(enabled: Boolean) {
        if (isLargeScreen) {
            // On large screens, disabling rotation pins the user rotation to the current display rotation.
            if (enabled) {
                Settings.System.putInt(contentResolver, ACCELEROMETER_ROTATION, 1)
            } else {
                @Suppress("DEPRECATION")
                val defaultRotation = (
                    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    ).defaultDisplay.rotation
                // USER_ROTATION is written before accelerometer rotation is turned off, so the
                // pinned rotation is already set when auto-rotation stops.
                Settings.System.putInt(contentResolver, USER_ROTATION, defaultRotation)
                Settings.System.putInt(contentResolver, ACCELEROMETER_ROTATION, 0)
            }
        } else {
            val accelerometerRotation = if (enabled) 1 else 0
            // On other screens the flag is stored as 1 or 0 with no change to the user rotation.
            Settings.System.putInt(contentResolver, ACCELEROMETER_ROTATION, accelerometerRotation)
        }
    }

    override fun setScreenOffTimeout(timeout: Long) {
        // The timeout is stored as its decimal string, for example 30000 becomes "30000", and the
        // write result is not checked.
        Settings.System.putString(contentResolver, SCREEN_OFF_TIMEOUT, timeout.toString())
    }

    val isLargeScreen: Boolean
        get() = context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    private val contentResolver
        get() = context.contentResolver

    /**
     * Builds the failed Result used by both brightness setters, with the type defaulting to
     * UNKNOWN.
     */
    private fun failure(message: String, type: SettingsException.Type = UNKNOWN): Result<Unit> =
        Result.failure(SettingsException(message, type))

    companion object {
        private const val PERMISSION_DENIED_MESSAGE = "The agent doesn't have the required permission."
        private const val BRIGHTNESS_FAILED_MESSAGE = "Failed to set the screen brightness."
    }
}
