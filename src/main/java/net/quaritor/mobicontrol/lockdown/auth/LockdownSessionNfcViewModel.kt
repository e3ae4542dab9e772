/*
 * Runs an NFC screen that either links a tag to the device (save session) or unlocks with the
 * stored tag (unlock session). UI state goes out through StateFlows and one-shot commands through
 * resultEvent. parseSessionType should run before any tag is read, because onTagRead, the prompt
 * text and the failure message all branch on sessionType. showNfcReader registers this object with
 * the reader, and tags then come back through onTagRead. A wrong tag raises a stored failure
 * count, and once attempts run out the attempt manager either starts a lockout countdown or logs
 * the kiosk user out.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.inject.Inject
import lockdown.auth.ButtonColors
import lockdown.auth.FailedUnlockAttemptManager
import lockdown.auth.AuthenticationHandler
import lockdown.auth.LockdownCustomIconManager
import lockdown.auth.LockdownLockedDeviceScreenManager
import lockdown.auth.LockdownNavigator
import lockdown.auth.LockdownReason
import lockdown.auth.LockdownSessionManager
import lockdown.auth.AuthProgressDialogHelper
import lockdown.auth.NfcTagReader
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.lockdown.CommandType
import app.lockdown.SessionNfcScreenType as SessionType
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import nfc.NfcReadListener
import org.slf4j.LoggerFactory
import lockdown.KioskThemeSettings

/**
 * The ten dependencies are injected, and the nested ViewModelFactory takes the same ten and passes
 * them on in the same order.
 */
class LockdownSessionNfcViewModel @Inject constructor(
    private val lockdownNfcReaderManager: NfcTagReader,
    private val lockdownAuthenticationHandler: AuthenticationHandler,
    private val lockdownNfcSessionManager: LockdownSessionManager,
    private val lockdownAuthProgressDialogHelper: AuthProgressDialogHelper,
    private val lockdownThemeStorage: KioskThemeSettings,
    private val lockdownCustomIconManager: LockdownCustomIconManager,
    private val lockdownStorage: LockdownSettingsStore,
    private val lockdownFailedUnlockAttemptManager: FailedUnlockAttemptManager,
    private val lockdownLockedDeviceScreenManager: LockdownLockedDeviceScreenManager,
    private val lockdownAuthActivityUiHelper: LockdownNavigator
) : ViewModel(), NfcReadListener {

    companion object {
        private val logger = LoggerFactory.getLogger(LockdownSessionNfcViewModel::class.java)
    }

    /**
     * Turns true only inside the logout callback of authenticateManually and is never reset here.
     */
    private val _manualAuthState = MutableStateFlow(false)
    val manualAuthState: StateFlow<Boolean> = _manualAuthState

    /**
     * Starts true only when a kiosk user is logged in and the logout option is shown. Under the
     * LOCK_DEVICE exhaust action, updateFailedMessage recomputes it so that a locked device also
     * enables it.
     */
    private val _nfcUnlockEnabledState =
        MutableStateFlow(lockdownStorage.isKioskUserLoggedIn() && lockdownThemeStorage.isLogoutOptionShown())
    val nfcUnlockEnabledState: StateFlow<Boolean> = _nfcUnlockEnabledState

    /**
     * Stays SESSION_SAVE until parseSessionType runs or a caller assigns it directly.
     */
    var sessionType: SessionType = SessionType.SESSION_SAVE

    private val _logoutRequestedState = MutableStateFlow(false)
    val logoutRequestedState: StateFlow<Boolean> = _logoutRequestedState

    /**
     * Has no replay or buffer, so a command emitted while nothing collects is dropped.
     */
    private val _resultEvent = MutableSharedFlow<AuthUiCommand>()
    val resultEvent: SharedFlow<AuthUiCommand> = _resultEvent.asSharedFlow()

    private val _failedMessageState = MutableStateFlow<String?>(null)
    val failedMessageState: StateFlow<String?> = _failedMessageState

    /**
     * Stays null until updateDeviceLockFailedMessage copies getMaxFailedAttempts into it.
     */
    private val _lockoutRemainingState = MutableStateFlow<Int?>(null)
    val lockoutRemainingState: StateFlow<Int?> = _lockoutRemainingState
    /**
     * Shows "00:00" until the first lockout timer tick calls updateCountdownText.
     */
    private val _countdownTextState = MutableStateFlow("00:00")
    val countdownTextState: SharedFlow<String> = _countdownTextState
    /**
     * Replay of one lets a collector that subscribes late still get the latest prompt string
     * resource.
     */
    private val _nfcPromptState = MutableSharedFlow<Int>(replay = 1)

    private val _lockedDeviceStateFlow = MutableStateFlow(false)
    val lockedDeviceStateFlow: SharedFlow<Boolean> = _lockedDeviceStateFlow

    /**
     * The three theme values below are read once at construction: the unlock base colour, the
     * background colour and the icon file name.
     */
    private val _titleTextState = MutableStateFlow(lockdownThemeStorage.getUnlockBaseColor())
    val titleTextState: StateFlow<String> = _titleTextState
    /**
     * Computed again on every read as a pale tint of the current base colour.
     */
    val titleValue get() = ButtonColors.INSTANCE.getPaleTint(_titleTextState.value)
    private val _subtitleTextState = MutableStateFlow(lockdownThemeStorage.getUnlockBgColor())
    val subtitleTextState: StateFlow<String> = _subtitleTextState

    private val _footerTextState = MutableStateFlow(lockdownThemeStorage.getUnlockIconFileName())
    val footerTextState: StateFlow<String> = _footerTextState

    private val _iconBitmapState = MutableStateFlow<Bitmap?>(null)
    val iconBitmapState: StateFlow<Bitmap?> = _iconBitmapState

    /**
     * Loads the icon for the footer file name; iconBitmapState stays null until loadIcon returns.
     */
    init {
        viewModelScope.launch {
            footerTextState.collectLatest { fileName ->
                _iconBitmapState.value = lockdownCustomIconManager.loadIcon(fileName)
            }
        }
    }

    val nfcPromptState: SharedFlow<Int> = _nfcPromptState
    /**
     * A missing or unknown extra falls back to SESSION_SAVE. For example, "SESSION_UNLOCK" selects
     * unlock, while an empty string matches no entry name.
     */
    fun parseSessionType(intent: Intent) {
        val typeStr = intent.getStringExtra("SessionNfcScreenType") ?: ""
        sessionType = SessionType.entries.firstOrNull { it.name == typeStr } ?: SessionType.SESSION_SAVE
    }

    /**
     * Logs out with reason MANUAL_USER, and manualAuthState is set only when the handler invokes
     * the callback.
     */
    fun authenticateManually(activity: Activity) {
        lockdownAuthenticationHandler.logout(activity, LockdownReason.MANUAL_USER) {
            _manualAuthState.value = true
        }
    }

    /**
     * Clears the emergency-calls-only flag, which refreshLockoutState sets.
     */
    fun unlockStorage() {
        lockdownStorage.setAllowEmergencyCallsOnly(false)
    }

    /**
     * In an unlock session, 2 recorded failures give nfc_tap_again and 0 give nfc_unlock_prompt;
     * session types other than save and unlock also get the unlock prompt.
     */
    private fun getNfcPromptResId(): Int {
        return when (sessionType) {
            SessionType.SESSION_SAVE -> R.string.nfc_associate_prompt
            SessionType.SESSION_UNLOCK -> {
                if (lockdownStorage.getUnlockFailedAttemptCount() > 0) {
                    R.string.nfc_tap_again
                } else {
                    R.string.nfc_unlock_prompt
                }
            }
            else -> R.string.nfc_unlock_prompt
        }
    }

    /**
     * With 3 remaining this gives the attempts string with args [3]; with 1, the one-attempt
     * string with [1]; with 0 or less, the plain string and no args.
     */
    private fun buildFailureResult(): AuthResult.AuthResultFailure {
        val remaining = lockdownFailedUnlockAttemptManager.getRemainingAttempts()
        return when {
            remaining <= 0 -> AuthResult.AuthResultFailure(R.string.user_not_authorised, emptyList())
            remaining == 1 -> AuthResult.AuthResultFailure(
                R.string.user_not_authorised_with_one_attempt,
                listOf(remaining)
            )

            else -> AuthResult.AuthResultFailure(
                R.string.user_not_authorised_with_attempts,
                listOf(remaining)
            )
        }
    }

    /**
     * The deadline is set before remaining seconds are read so there is something to count from.
     * The timer runs in viewModelScope, so it is cancelled with the ViewModel. If nothing remains,
     * the lockout is reset at once instead.
     */
    private fun startLockoutCountdown() {
        lockdownLockedDeviceScreenManager.ensureDeadlineSet()
        val remaining = lockdownLockedDeviceScreenManager.getRemainingSeconds()
        if (remaining > 0L) {
            lockdownLockedDeviceScreenManager.startTimer(
                viewModelScope,
                remaining,
                { formatted -> updateCountdownText(formatted) },
                { onLockoutFinished() }
            )
        } else {
            resetLockout()
        }
    }

    private fun updateCountdownText(formatted: String) {
        _countdownTextState.value = formatted
    }

    private fun onLockoutFinished() {
        resetLockout()
    }

    /**
     * Stops the timer and zeroes the stored value first, so the prompt and message it then
     * refreshes read the cleared state.
     */
    private fun resetLockout() {
        lockdownLockedDeviceScreenManager.stopTimer()
        lockdownStorage.setMaxFailedAttempts(0)
        updateNfcPrompt()
        updateFailedMessage()
    }

    private fun updateDeviceLockFailedMessage() {
        viewModelScope.launch {
            _lockoutRemainingState.value = lockdownStorage.getMaxFailedAttempts()
        }
    }

    /**
     * Does nothing unless a kiosk user is logged in. The lockout is reset before
     * logoutRequestedState turns true.
     */
    private fun doUserLogout() {
        if (lockdownStorage.isKioskUserLoggedIn()) {
            viewModelScope.launch {
                resetLockout()
                _logoutRequestedState.value = true
            }
        }
    }

    /**
     * Both emits run in one coroutine, so on success the toast comes before the close command. A
     * success resId of 0, as unlock uses, closes without a toast.
     */
    private fun emitResult(result: AuthResult) {
        viewModelScope.launch {
            when (result) {
                is AuthResult.AuthResultSuccess -> {
                    if (result.resId != 0) {
                        _resultEvent.emit(
                            AuthUiCommand.AuthUiCommandShowToast(
                                result.resId, emptyList()
                            )
                        )
                    }
                    _resultEvent.emit(AuthUiCommand.AuthUiCommandCloseScreen.instance)
                }

                is AuthResult.AuthResultFailure -> {
                    _resultEvent.emit(
                        AuthUiCommand.AuthUiCommandShowToast(
                            result.messageResId,
                            result.formatArgs
                        )
                    )
                }
            }
        }
    }

    /**
     * An empty tag only shows a toast, whatever the session type. In an unlock session, reads are
     * ignored silently once attempts are exhausted. Session types other than save and unlock
     * ignore tags.
     */
    @Suppress("NestedBlockDepth")
    override fun onTagRead(tag: String) {
        when {
            tag.isEmpty() -> {
                logger.debug("Nfc tag is empty")
                lockdownAuthProgressDialogHelper.showResourceToast(R.string.empty_nfc_tag_scanned)
            }

            sessionType == SessionType.SESSION_SAVE -> {
                // Save path: stores the tag, marks unlock as required and auth as not required,
                // then asks the session manager to reset the passcode.
                lockdownNfcSessionManager.storeNfcTag(tag)
                lockdownNfcSessionManager.setUnlockRequired(true)
                lockdownNfcSessionManager.setAuthRequired(false)
                lockdownNfcSessionManager.resetPasscodeIfNfc()
                emitResult(AuthResult.AuthResultSuccess(R.string.nfc_associated))
            }

            sessionType == SessionType.SESSION_UNLOCK -> {
                if (!lockdownFailedUnlockAttemptManager.isAttemptsExhausted()) {
                    if (lockdownNfcSessionManager.matchesNfcTag(tag)) {
                        lockdownNfcSessionManager.setUnlockRequired(true)
                        lockdownNfcSessionManager.setAuthRequired(false)
                        lockdownStorage.setMaxFailedAttempts(0)
                        emitResult(AuthResult.AuthResultSuccess(0))
                    } else {
                        // On a mismatch, writes the failure count plus one through
                        // setMaxFailedAttempts and emits a failure built from the remaining
                        // attempts. It then refreshes the message and the prompt, which reads as
                        // tap-again once the count is above zero.
                        lockdownStorage.setMaxFailedAttempts(lockdownStorage.getUnlockFailedAttemptCount() + 1)
                        emitResult(buildFailureResult())
                        updateFailedMessage()
                        updateNfcPrompt()
                    }
                }
            }
        }
    }

    @Suppress("NestedBlockDepth")
    fun updateFailedMessage() {
        // Only unlock sessions show failure text.
        if (sessionType != SessionType.SESSION_UNLOCK) return
        viewModelScope.launch {
            // This lambda gets a context from the manager and routes exhaustion to
            // handleExhaustAction. The first callback publishes the lockout value and starts the
            // countdown; the second logs the user out.
            val message = lockdownFailedUnlockAttemptManager.getFailedAttemptMessage { context ->
                lockdownFailedUnlockAttemptManager.handleExhaustAction(context, {
                    viewModelScope.launch {
                        updateDeviceLockFailedMessage()
                        startLockoutCountdown()
                    }
                }, {
                    doUserLogout()
                })
            }
            // Only under the LOCK_DEVICE action. For example, a logged-in user with the logout
            // option hidden and attempts exhausted gets enabled true and locked true.
            if (lockdownFailedUnlockAttemptManager.getExhaustAction() == CommandType.LOCK_DEVICE) {
                val lockedDevice = lockdownFailedUnlockAttemptManager.isAttemptsExhausted()
                val enabled = lockdownStorage.isKioskUserLoggedIn() &&
                    (lockedDevice || lockdownThemeStorage.isLogoutOptionShown())
                _nfcUnlockEnabledState.value = enabled
                _lockedDeviceStateFlow.value = lockedDevice
            }
            // Set last, after the lock-state flows.
            _failedMessageState.value = message
        }
    }

    fun updateNfcPrompt() {
        viewModelScope.launch {
            // The resource id is chosen when the coroutine runs, so it reflects the session type
            // and failure count at that moment.
            _nfcPromptState.emit(getNfcPromptResId())
        }
    }

    fun showNfcReader(activity: Activity) {
        // Registers this object as the listener, so reads arrive in onTagRead.
        lockdownNfcReaderManager.startReading(this, activity)
    }

    fun refreshLockoutState() {
        // Sets the emergency-calls-only flag to whatever launchEmergencyDialer returns.
        lockdownStorage.setAllowEmergencyCallsOnly(lockdownAuthActivityUiHelper.launchEmergencyDialer())
    }

    class ViewModelFactory @Inject constructor(
        private val lockdownNfcReaderManager: NfcTagReader,
        private val lockdownAuthenticationHandler: AuthenticationHandler,
        private val lockdownNfcSessionManager: LockdownSessionManager,
        private val lockdownAuthProgressDialogHelper: AuthProgressDialogHelper,
        private val lockdownThemeStorage: KioskThemeSettings,
        private val lockdownCustomIconManager: LockdownCustomIconManager,
        private val lockdownStorage: LockdownSettingsStore,
        private val lockdownFailedUnlockAttemptManager: FailedUnlockAttemptManager,
        private val lockdownLockedDeviceScreenManager: LockdownLockedDeviceScreenManager,
        private val lockdownAuthActivityUiHelper: LockdownNavigator
    ) : ViewModelProvider.Factory {

        /**
         * Any requested class that is not assignable from this ViewModel throws
         * IllegalArgumentException; otherwise the unchecked cast returns a new instance.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (!modelClass.isAssignableFrom(LockdownSessionNfcViewModel::class.java)) {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
            return LockdownSessionNfcViewModel(
                lockdownNfcReaderManager,
                lockdownAuthenticationHandler,
                lockdownNfcSessionManager,
                lockdownAuthProgressDialogHelper,
                lockdownThemeStorage,
                lockdownCustomIconManager,
                lockdownStorage,
                lockdownFailedUnlockAttemptManager,
                lockdownLockedDeviceScreenManager,
                lockdownAuthActivityUiHelper
            ) as T
        }
    }
}
