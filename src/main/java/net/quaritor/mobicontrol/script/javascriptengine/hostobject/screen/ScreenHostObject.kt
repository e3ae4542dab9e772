/*
 * Gives scripts access to screen brightness settings, converting between the script's 0 to 1 range
 * and an integer system setting scaled by 255. Every call unwraps the Result from the injected
 * settings object through one helper, which runs a success action and turns any failure into a
 * script error. A SettingsException becomes an Android error with a matching status code, and any
 * other failure becomes a generic error.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.screen

import app.screen.ScreenSettings
import com.google.inject.Inject
import com.google.inject.Provider
import net.quaritor.mobicontrol.appcontrol.SettingsException
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.AndroidStatusCode
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction
import kotlin.math.roundToInt

@Suppress("unused", "UNCHECKED_CAST")
class ScreenHostObject @Inject constructor(
    @HostObjects
    hostObjects: Map<String, @JvmSuppressWildcards Provider<BaseInjectableHostObject>>,
    private val screenSettingsManager: ScreenSettings
) : BaseInjectableHostObject(JAVASCRIPT_CLASS_NAME, hostObjects) {
    @JavaScriptFunction
    fun disableAdaptiveBrightness() {
        (screenSettingsManager.setAutoBrightnessEnabled(false) as Result<*>)
            .run(::handleScreenActionResult)
    }

    @JavaScriptFunction
    fun enableAdaptiveBrightness() {
        (screenSettingsManager.setAutoBrightnessEnabled(true) as Result<*>)
            .run(::handleScreenActionResult)
    }

    @JavaScriptFunction
    fun getBrightness(): Double {
        // Stays 0.0 unless the result succeeds. On success the integer is divided by 255, so 255
        // gives 1.0 and 128 gives about 0.502.
        var brightness = 0.0
        handleScreenActionResult(screenSettingsManager.screenOffTimeout as Result<Int>) {
            brightness = it / MAX_SCREEN_BRIGHTNESS_IN_SYSTEM_SETTING.toDouble()
        }
        return brightness
    }

    @JavaScriptFunction
    fun isAdaptiveBrightnessEnabled(): Boolean {
        // Stays false unless the success action overwrites it.
        var enabled = false
        handleScreenActionResult(screenSettingsManager.brightness as Result<Boolean>) { enabled = it }
        return enabled
    }

    @JavaScriptFunction(minimumArguments = 1)
    fun setBrightness(brightness: Double) {
        // The range is inclusive, so both 0.0 and 1.0 pass. For example, 0.5 × 255 = 127.5, which
        // roundToInt turns into 128.
        if (brightness !in 0.0..1.0) {
            throwMobiControlError("Invalid parameter: screen brightness must be a number between 0 and 1.")
        }
        (screenSettingsManager.setBrightness((brightness * MAX_SCREEN_BRIGHTNESS_IN_SYSTEM_SETTING).roundToInt()) as Result<*>)
            .run(::handleScreenActionResult)
    }

    /**
     * The no-op default lets the enable and disable calls pass a one-argument function reference.
     * onSuccess runs first, and onFailure only acts on failed results.
     */
    private fun <T> handleScreenActionResult(result: Result<T>, action: (T) -> Unit = {}) =
        result.onSuccess(action).onFailure {
            when (it) {
                is SettingsException ->
                    handleSettingsException(it)
                else ->
                    throwMobiControlError(UNEXPECTED_ERROR)
            }
        }

    private fun handleSettingsException(e: SettingsException) {
        with(e) {
            // Always throws, so this function never returns normally.
            throw createAndroidError(
                when (type!!) {
                    SettingsException.Type.NO_PERMISSION -> AndroidStatusCode.NO_PERMISSION
                    SettingsException.Type.NOT_SUPPORTED -> AndroidStatusCode.NOT_SUPPORTED
                    SettingsException.Type.UNKNOWN -> AndroidStatusCode.UNKNOWN
                },
                message, this@ScreenHostObject)
        }
    }

    companion object {
        const val JAVASCRIPT_CLASS_NAME = "screen"

        /**
         * Scale between the script's 0 to 1 range and the integer setting.
         */
        private const val MAX_SCREEN_BRIGHTNESS_IN_SYSTEM_SETTING = 255

        /**
         * Message used for any failure other than a SettingsException.
         */
        private const val UNEXPECTED_ERROR = "ASE programmer error, please report to SOTI."
    }
}
