/*
 * Runs the device-inactivity screen flow. initialize reads the stored payload and either shows a
 * confirmation dialog with a countdown or goes straight to the confirmation-finished step. That
 * step wipes the configured apps' data on the application scope, then picks a welcome image, media
 * playback or finish, and runs the payload's scheduled scripts. The UI observes the chosen state
 * through flowState and the countdown through timerValue. The payload is re-read from storage on
 * every access.
 */
package tordaria

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.provider.CatalogSource
import app.zenvovo.AuthenticatorType
import app.inactivity.TordaRiaPayload
import app.inactivity.WipePackageInfo
import app.util2.FileUtils2
import melrinex.TordaRiaStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.appcontrol.ApplicationDataWipeManager
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import androidx.lifecycle.MutableLiveData

/**
 * ViewModel class to display device inactivity info and action;
 */
class TordaRiaViewModel(
    private val appScope: CoroutineScope,
    private val inactivityManager: TordaRiaManager,
    private val tordaRiaStorage: TordaRiaStorage,
    private val applicationDataWipeManager: ApplicationDataWipeManager,
    private val tordaRiaScheduledMediaManager: TordaRiaScheduledMediaManager,
    private val scriptCommandHandler: ScriptCommandHandler,
    private val countDownTimer: TordaRiaTimer,
    private val dispatcherProvider: CatalogSource,
    private val initializeOnCreate: Boolean = true,
) : ViewModel() {

    /**
     * The screen states published to the UI; ShowMessageDialog carries the welcome image path,
     * which may be null.
     */
    sealed class ViewState {
        data object Unknown : ViewState()
        data object ShowDialog : ViewState()
        class ShowMessageDialog(val message: String?) : ViewState()
        data object PlayMedia : ViewState()
        data object Finish : ViewState()
    }

    /**
     * Stays Unknown until initialize or a later step emits a state.
     */
    private val _flowState = MutableStateFlow<ViewState>(ViewState.Unknown)

    val timerValue = MutableLiveData<Long>(0L)

    /**
     * Each read calls tordaRiaStorage.getConfig(), so two reads in one flow can return different
     * configs.
     */
    val payload: TordaRiaPayload?
        get() = tordaRiaStorage.getConfig()

    val flowState: StateFlow<ViewState> = _flowState.asStateFlow()

    /**
     * Passing false for initializeOnCreate lets the caller start the flow later by calling
     * initialize itself.
     */
    init {
        if (initializeOnCreate) {
            initialize()
        }
    }

    private fun finishConfirmationCountdown() {
        onConfirmationCountdownFinished()
    }

    /**
     * A null time becomes a zero duration. The timer runs in viewModelScope, so it is cancelled
     * when the view model is cleared.
     */
    private fun startInactivityTimer(
        onCountdownFinished: suspend () -> Unit,
        time: Long?,
        onConfirmationTimerTick: suspend (Long) -> Unit = {},
    ) {
        LOG.info("Starting timer.......")
        viewModelScope.launch {
            countDownTimer.start(
                durationMs = time ?: 0,
                onTick = onConfirmationTimerTick,
                onFinish = onCountdownFinished,
            )
        }
    }

    /**
     * Does nothing when the payload is null.
     */
    private fun executeScheduledScript(tordaRiaPayload: TordaRiaPayload?) {
        LOG.info("Start Execution of Scheduled Script")
        tordaRiaPayload?.let { payload ->
            scriptCommandHandler.handleScript(payload.scripts)
        }
    }

    private suspend fun hasScheduledMedia(): Boolean {
        val mediaFileList = tordaRiaScheduledMediaManager.getMediaList()
        return mediaFileList.isNotEmpty()
    }

    /**
     * Checks for an exact match against the pkgName of every AuthenticatorType.
     */
    private fun isExcludedPackage(pkg: String): Boolean {
        for (type in AuthenticatorType.values()) {
            // True only when pkg exactly matches an authenticator package name.
            if (type.pkgName == pkg) {
                return true
            }
        }
        return false
    }

    /**
     * Matches "net.quaritor" anywhere in the name, not only at the start.
     */
    private fun isIgnoredPackage(packageName: String): Boolean =
        packageName.contains(SOTI_PACKAGE_PREFIX) || isExcludedPackage(packageName)

    /**
     * Only ManagerGenericException is caught and logged, so one failed package does not stop the
     * loop in wipeAllApplications.
     */
    fun wipeApplication(wipePackageInfo: WipePackageInfo) {
        try {
            wipeApplicationData(wipePackageInfo.`package`)
        } catch (e: ManagerGenericException) {
            LOG.info("Error encountered while wiping application data {}, with error {}", wipePackageInfo, e.message)
        }
    }

    /**
     * Wipes only when the payload exists and isWipeAppsConfigured is true; a null flag counts as
     * not configured.
     */
    fun wipeAllApplications() {
        LOG.info("Wiping data for apps ")
        val payload = payload
        if (payload != null) {
            if (payload.isWipeAppsConfigured == true) {
                for (wipePackageInfo in payload.wipePackageInfoList) {
                    wipeApplication(wipePackageInfo)
                }
            } else {
                LOG.info("Wipe apps not configured")
            }
        } else {
            LOG.info("Payload is null, wipe apps not configured")
        }
    }

    @Throws(ManagerGenericException::class)
    fun wipeApplicationData(packageName: String?) {
        if (packageName != null) {
            // The surf package, in any letter case, is always wiped even though it contains the
            // ignored prefix. Any other name containing "net.quaritor", or matching an
            // authenticator package, is skipped. A null name does nothing.
            if (!SURF_PACKAGE_PREFIX.equals(packageName, ignoreCase = true) && isIgnoredPackage(packageName)) {
                LOG.info("wiping data ignored for app {} ", packageName)
            } else {
                val wiped = applicationDataWipeManager.wipeApplicationData(packageName)
                LOG.info(" wiping data for app {} = {} ", packageName, wiped)
            }
        }
    }

    /**
     * The decision runs in a coroutine, so the first state is emitted after this method returns.
     */
    fun initialize() {
        viewModelScope.launch {
            val payload = payload
            LOG.info("Payload fetched , proceeding to decide state")
            LOG.info("Show user confirmation ?{}", payload?.isUserConfirmationConfigured == true)
            if (payload?.isUserConfirmationConfigured == true) {
                LOG.info("Showing user confirmation...")
                setInactivityFlowState(ViewState.ShowDialog)
                // The duration is taken from a fresh payload read, not from the local value
                // checked above.
                startInactivityTimer(
                    onCountdownFinished = { onConfirmationCountdownFinished() },
                    time = this@TordaRiaViewModel.payload?.confirmationTime,
                    onConfirmationTimerTick = { timerValue.m(it) },
                )
            } else {
                LOG.info("User confirmation skipped")
                finishConfirmationCountdown()
            }
        }
    }

    /**
     * Worked example: 125000 ms gives 125 s, then minutes 2 and second "5", which is padded to
     * "2:05". Minutes are not padded, so 600000 ms gives "10:00".
     */
    fun formatCountdown(millis: Long): String {
        val seconds = millis / 1000
        val secondsPerMinute = 60
        val minutes = seconds / secondsPerMinute
        val second = (seconds % secondsPerMinute).toString()

        val formattedSecond = if (second.length >= 2) {
            second.substring(0, 2)
        } else {
            "0$second"
        }
        return "$minutes:$formattedSecond"
    }

    fun onConfirmationCountdownFinished() {
        // The wipe runs on appScope with the dispatcher from the catalog source, so it outlives
        // the view model. It runs alongside the UI steps below.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            wipeAllApplications()
        }
        // With media configured, a non-empty welcome image is shown first and playMedia runs after
        // its timer. Without an image, playMedia runs at once. Without media, the inactivity
        // manager is stopped and the screen finishes.
        viewModelScope.launch {
            val payload = payload
            if (payload?.isPlayMediaConfigured == true) {
                val imagePath = payload.welcomeImage
                if (imagePath != null && imagePath.isNotEmpty()) {
                    setInactivityFlowState(ViewState.ShowMessageDialog(imagePath))
                    startInactivityTimer(
                        onCountdownFinished = { onWelcomeImageCountdownFinished() },
                        time = this@TordaRiaViewModel.payload?.welcomePlayDuration,
                    )
                } else {
                    playMedia(payload)
                }
            } else {
                LOG.info("media is not configured, ending inactivity")
                stopTimer()
                setInactivityFlowState(ViewState.Finish)
            }
            // Runs after the branch above in every case. It is skipped inside
            // executeScheduledScript when the payload is null.
            executeScheduledScript(payload)
        }
    }

    /**
     * Stops both the countdown timer and the inactivity manager.
     */
    fun endInactivity() {
        countDownTimer.stop()
        stopTimer()
    }

    fun onWelcomeImageCountdownFinished() {
        viewModelScope.launch {
            playMedia(payload)
        }
    }

    /**
     * Checks in order: an existing default media file, then a non-empty scheduled media list, and
     * otherwise the welcome image dialog. A null payload or null defaultMedia leaves the state
     * unchanged.
     */
    fun playMedia(tordaRiaPayload: TordaRiaPayload?) {
        viewModelScope.launch {
            tordaRiaPayload?.let { payload ->
                payload.defaultMedia?.let { defaultMedia ->
                    if (FileUtils2.fileExists(defaultMedia)) {
                        LOG.info("switching to play media ..")
                        setInactivityFlowState(ViewState.PlayMedia)
                    } else {
                        if (hasScheduledMedia()) {
                            LOG.info("switching to play media ..")
                            setInactivityFlowState(ViewState.PlayMedia)
                        } else {
                            // Keeps a welcome image dialog that is already showing instead of
                            // replacing it.
                            if (_flowState.value !is ViewState.ShowMessageDialog) {
                                setInactivityFlowState(ViewState.ShowMessageDialog(payload.welcomeImage))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Emission happens in a launched coroutine, so the new value is not visible immediately after
     * the call.
     */
    fun setInactivityFlowState(state: ViewState) {
        viewModelScope.launch {
            _flowState.emit(state)
        }
    }

    /**
     * Stops only inactivityManager; countDownTimer keeps running unless endInactivity is called.
     */
    private fun stopTimer() {
        inactivityManager.stop()
    }

    companion object {
        /**
         * Used with contains, so it matches anywhere in a package name.
         */
        const val SOTI_PACKAGE_PREFIX = "net.quaritor"
        const val SURF_PACKAGE_PREFIX = "net.quaritor.surf"
        private val LOG: Logger = LoggerFactory.getLogger(TordaRiaViewModel::class.java)
    }

}
