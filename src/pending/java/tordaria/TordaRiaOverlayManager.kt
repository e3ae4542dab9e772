/*
 * Keeps a 1x1 invisible system overlay window on screen and locks the device when an inactivity
 * timer runs out. The view is created with resetTimer as its callback, and the timer length comes
 * from the stored config through computeTimeout. show() and hide() each cancel their own previous
 * job, launch a new coroutine on the shared scope, and switch to the idleCatalog dispatcher to add
 * or remove the window. Both read and write the shared overlayView field. show() removes any
 * existing view before adding a new one.
 */
package tordaria

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.catalog.provider.CatalogSource
import app.inactivity.TordaRiaPayload
import com.google.inject.Inject
import device.control.DeviceActions
import melrinex.TordaRiaStorage
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TordaRiaOverlayManager @Inject constructor(
    private val context: Context,
    private val timer: TordaRiaTimer,
    private val deviceManager: DeviceActions,
    private val tordaRiaStorage: TordaRiaStorage,
    private val dispatcherProvider: CatalogSource,
    private val windowManager: WindowManager,
    private val overlayFactory: OutsideTouchViewFactory
) : InactivityOverlay {

    /**
     * Uncaught coroutine failures in the scope are only logged at info level, so they do not crash
     * the process.
     */
    private class OverlayExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logger.info("Coroutine exception", exception)
        }
    }

    /**
     * SupervisorJob keeps one failed show or hide job from cancelling the scope or its other jobs.
     */
    private val scope =
        CoroutineScope(dispatcherProvider.unavailableCatalog + SupervisorJob() + OverlayExceptionHandler())
    /**
     * Null whenever no overlay window is attached, including after a failed addView.
     */
    var overlayView: View? = null
    private var showJob: Job? = null
    private var hideJob: Job? = null

    // 1x1 overlay at the top of the screen that only watches for touches outside of it
    private fun createLayoutParams(): WindowManager.LayoutParams = WindowManager.LayoutParams().apply {
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases fall back to
        // TYPE_SYSTEM_ALERT.
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        format = PixelFormat.TRANSLUCENT
        // Touches pass through to the windows below, the view is still told about touches outside
        // it, and it never takes input focus.
        flags =
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        gravity = Gravity.TOP
        height = 1
        width = 1
    }

    /**
     * Example: inactivity 60000, confirmation 10000 and confirmation configured gives 60000 -
     * 10000 + 5000 = 55000. If confirmation is not configured, or is at least the inactivity time,
     * the full inactivity time is used. A missing config gives 0.
     */
    private fun computeTimeout(payload: TordaRiaPayload?): Long {
        val config = payload ?: return 0L
        // Comparing with true treats a null confirmation flag as not configured.
        return if (config.inactivityTimeMillis - config.confirmationTime > 0 && config.isUserConfirmationConfigured == true) {
            config.inactivityTimeMillis - config.confirmationTime + TIMER_DELAY_MS
        } else {
            config.inactivityTimeMillis
        }
    }

    private fun resetTimer() {
        startTimer(computeTimeout(tordaRiaStorage.getConfig()))
    }

    private fun startTimer(time: Long) {
        scope.launch {
            timer.start(
                inactivityTime = time,
                everySecondOperation = { _ -> },
                inactivityAction = { refreshDeviceManager() })
        }
    }

    private fun removeOverlayView() {
        overlayView?.let { windowManager.removeView(it) }
        overlayView = null
    }

    override fun hide() {
        logger.info("begin:hide")
        hideJob?.cancel()
        // With no view attached, hide returns early without stopping the timer.
        hideJob = scope.launch {
            try {
                if (overlayView == null) {
                    logger.info("overlay is null")
                    return@launch
                }
                withContext(dispatcherProvider.idleCatalog) {
                    // Skips the work if this job was cancelled by a newer hide() call before
                    // reaching this point.
                    if (isActive) {
                        timer.stop()
                        removeOverlayView()
                        overlayView = null
                        logger.info("end")
                    }
                }
            } catch (e: Exception) {
                logger.error("Cannot hide observer view", e)
            }
        }
    }

    override fun show() {
        logger.info("begin:show")
        showJob?.cancel()
        showJob = scope.launch {
            // Nothing is added and no timer starts unless the stored config enables the overlay.
            if (!isOverlayConfigured()) {
                logger.info("Overlay not configured")
                return@launch
            }
            withContext(dispatcherProvider.idleCatalog) {
                if (isActive) {
                    // Removing the old view first means repeated show() calls leave a single
                    // overlay window.
                    removeOverlayView()
                    overlayView = overlayFactory.createView(context, ::resetTimer)
                    val params = createLayoutParams()
                    try {
                        windowManager.addView(overlayView, params)
                    } catch (exc: WindowManager.BadTokenException) {
                        logger.error("Error adding view", exc)
                        overlayView = null
                    }
                    resetTimer()
                    logger.info("end")
                }
            }
        }
    }

    /**
     * A missing config or a null flag both count as not configured.
     */
    fun isOverlayConfigured(): Boolean = tordaRiaStorage.getConfig()?.isShowOverlayConfigured == true

    fun refreshDeviceManager() {
        deviceManager.lockScreen()
    }

    companion object {
        /**
         * Added to the shortened timeout in computeTimeout when user confirmation is configured.
         */
        private const val TIMER_DELAY_MS = 5_000L // 5sec
        private val logger: Logger = LoggerFactory.getLogger(TordaRiaOverlayManager::class.java)

        @JvmStatic
        fun noop(): Unit = Unit
    }
}
