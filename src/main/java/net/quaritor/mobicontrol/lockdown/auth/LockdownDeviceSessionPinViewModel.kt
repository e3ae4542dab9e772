/*
 * Drives a kiosk-lockdown PIN screen in four modes set by initData: creating a session PIN,
 * confirming it, unlocking the device with it, or re-entering a PIN for NFC login. Submitted PINs
 * go through confirmAndSubmitPin into enterPin, which dispatches on pinScreenType to one mode
 * handler. The handlers report back through resultFlow, clearPinFlow, enterTextResIdFlow and
 * messageTextFlow, which the screen collects. A failed unlock stores one more failure and runs
 * failedUnlockAttemptExhaustAction, which can start a lockout countdown or request logout.
 * pinScreenType, pinHash and maxRetryAttempts are mutable state shared by these handlers, so
 * initData must run before any PIN is submitted.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.inject.Inject
import app.util2.HashAlgorithm
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lockdown.auth.ButtonColors
import lockdown.auth.FailedUnlockAttemptManager
import lockdown.auth.HashUtils
import lockdown.auth.AuthenticationHandler
import lockdown.auth.LockdownCustomIconManager
import lockdown.auth.LockdownDeviceSessionPinManager
import lockdown.auth.LockdownLockedDeviceScreenManager
import lockdown.auth.LockdownNavigator
import lockdown.auth.LockdownReason
import app.lockdown.CommandType
import app.lockdown.DirectoryType
import app.lockdown.PinEntryMode
import lockdown.KioskThemeSettings
import net.quaritor.mobicontrol.core.ui.R
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Each private mutable flow below is written only inside this class and handed out read-only
 * through a getter. State flows hold the latest value for the UI. Shared flows without replay
 * carry one-shot events, which are dropped when nothing is collecting.
 */
class LockdownDeviceSessionPinViewModel @Inject constructor(
    private val lockdownStorage: LockdownSettingsStore,
    private val lockdownDeviceSessionPinManager: LockdownDeviceSessionPinManager,
    private val lockdownAuthenticationHandler: AuthenticationHandler,
    private val lockdownThemeStorage: KioskThemeSettings,
    private val lockdownCustomIconManager: LockdownCustomIconManager,
    private val lockdownFailedUnlockAttemptManager: FailedUnlockAttemptManager,
    private val lockdownLockedDeviceScreenManager: LockdownLockedDeviceScreenManager,
    private val lockdownAuthActivityUiHelper: LockdownNavigator
) : ViewModel() {

    /**
     * Theme colours are read once at construction, and nothing in this class updates them
     * afterwards.
     */
    private val baseColorFlow = MutableStateFlow(lockdownThemeStorage.getUnlockBaseColor())
    private val baseColorStateFlow: StateFlow<String> = baseColorFlow
    private val bgColorFlow = MutableStateFlow(lockdownThemeStorage.getUnlockBgColor())
    private val bgColorStateFlow: StateFlow<String> = bgColorFlow
    private val logoFlow = MutableStateFlow<Bitmap?>(null)
    private val logoStateFlow: StateFlow<Bitmap?> = logoFlow
    /**
     * Starts true only for a logged-in kiosk user with the logout option shown; storeThemeData can
     * recompute it later.
     */
    private val customTextVisibleFlow =
        MutableStateFlow(lockdownStorage.isKioskUserLoggedIn() && lockdownThemeStorage.isLogoutOptionShown())
    private val customTextVisibleStateFlow: StateFlow<Boolean> = customTextVisibleFlow
    private val messageTextFlow = MutableStateFlow<String?>(null)
    private val messageTextStateFlow: StateFlow<String?> = messageTextFlow
    /**
     * Null until initData runs. While it is null, enterPin ignores every PIN and getPinLength
     * falls back to pinLength.
     */
    private var pinScreenType: PinEntryMode? = null
    /**
     * Length passed in by the caller for NFC validation. It is -1 only until initData sets it, and
     * becomes 6 when the intent has no such extra.
     */
    private var savedPinLength = -1
    /**
     * SHA-512 hash of the PIN typed in the create step. The confirm step compares against it, and
     * backing out of confirmation clears it.
     */
    private var pinHash = ""
    private val resultFlow = MutableSharedFlow<AuthStatus>()
    private val resultStateFlow = resultFlow.asSharedFlow()
    private val clearPinFlow = MutableSharedFlow<Unit>()
    /**
     * Replays the latest prompt, so a collector that subscribes after updateEnterText still shows
     * the current instruction.
     */
    private val enterTextResIdFlow = MutableSharedFlow<Int>(replay = 1)
    private val lockedScreenMessageFlow = MutableStateFlow<Int?>(null)
    private val lockedScreenMessageStateFlow: StateFlow<Int?> = lockedScreenMessageFlow
    private val unlockSuccessFlow = MutableStateFlow(false)
    private val pinLengthMatchFlow = MutableStateFlow(false)
    private val pinLengthMatchStateFlow: StateFlow<Boolean> = pinLengthMatchFlow
    private val fallbackFlow = MutableStateFlow(false)
    private val fallbackStateFlow: StateFlow<Boolean> = fallbackFlow
    private val lockoutFlow = MutableStateFlow("00:00")
    private val lockoutStateFlow: StateFlow<String> = lockoutFlow
    private val qrCodeVisibleFlow = MutableStateFlow(false)
    private val qrCodeVisibleStateFlow: StateFlow<Boolean> = qrCodeVisibleFlow
    private val isAuthenticatingFlow = MutableStateFlow(false)
    private val isAuthenticatingStateFlow: StateFlow<Boolean> = isAuthenticatingFlow
    /**
     * Pairs the current mode with the stored directory type; stays null until
     * paintPinEntryScreenElements first runs.
     */
    private val pinScreenFlow = MutableStateFlow<Pair<PinEntryMode?, DirectoryType>?>(null)
    private val pinScreenStateFlow = pinScreenFlow.asStateFlow()
    /**
     * Remaining NFC attempts from the last validation, or -1 when none was reported.
     * updateEnterText and failedUnlockAttemptExhaustAction treat any negative value as no count
     * known.
     */
    private var maxRetryAttempts = -1
    /**
     * Replays the last logout request, so a collector that subscribes late still reacts to it.
     */
    private val logoutFlow = MutableSharedFlow<Unit>(replay = 1)

    /**
     * Required PIN length for every mode except NFC validation, read once from storage.
     */
    private val pinLength = lockdownStorage.getLockdownLauncherCount()

    data class ThemeState(val baseColor: String, val bgColor: String?, val logo: Bitmap?)

    /**
     * Starts loading the unlock logo right away, so logoFlow fills without the screen asking for
     * it.
     */
    init {
        collectThemeAndLogoFlow()
    }

    /**
     * Lets ViewModelProvider build this view model with injected constructor arguments. A request
     * for any other class fails with IllegalArgumentException.
     */
    class Factory @Inject constructor(
        private val lockdownStorage: LockdownSettingsStore,
        private val lockdownDeviceSessionPinManager: LockdownDeviceSessionPinManager,
        private val lockdownAuthenticationHandler: AuthenticationHandler,
        private val lockdownThemeStorage: KioskThemeSettings,
        private val lockdownCustomIconManager: LockdownCustomIconManager,
        private val lockdownFailedUnlockAttemptManager: FailedUnlockAttemptManager,
        private val lockdownLockedDeviceScreenManager: LockdownLockedDeviceScreenManager,
        private val lockdownAuthActivityUiHelper: LockdownNavigator
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(LockdownDeviceSessionPinViewModel::class.java)) {
                return LockdownDeviceSessionPinViewModel(
                    lockdownStorage,
                    lockdownDeviceSessionPinManager,
                    lockdownAuthenticationHandler,
                    lockdownThemeStorage,
                    lockdownCustomIconManager,
                    lockdownFailedUnlockAttemptManager,
                    lockdownLockedDeviceScreenManager,
                    lockdownAuthActivityUiHelper
                ) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

    fun getBaseColor(): String = baseColorFlow.value

    fun getBaseColorInt(): Int = ButtonColors.INSTANCE.getPaleTint(baseColorFlow.value)

    fun getClearPinFlow(): SharedFlow<Unit> = clearPinFlow

    fun getEnterTextResIdFlow(): SharedFlow<Int> = enterTextResIdFlow

    fun getQrCodeVisibleFlow(): StateFlow<Boolean> = qrCodeVisibleStateFlow

    fun getUnlockSuccess(): SharedFlow<Boolean> = unlockSuccessFlow

    fun getResultFlow(): SharedFlow<AuthStatus> = resultStateFlow

    /**
     * NFC validation uses the length from the intent, for example 4 if the caller sent 4. All
     * other modes, including a null mode, use pinLength from storage.
     */
    fun getPinLength(): Int = when (pinScreenType) {
        PinEntryMode.PIN_ENTER_NFC_VALIDATE -> savedPinLength
        else -> pinLength
    }

    fun getMessageTextFlow(): StateFlow<String?> = messageTextStateFlow

    fun getLockedScreenMessageFlow(): StateFlow<Int?> = lockedScreenMessageStateFlow

    fun getCustomTextVisibleFlow(): StateFlow<Boolean> = customTextVisibleStateFlow

    fun getLockoutTimeFlow(): StateFlow<String> = lockoutStateFlow

    fun getBaseColorFlow(): StateFlow<String> = baseColorStateFlow

    fun getBgColorFlow(): StateFlow<String> = bgColorStateFlow

    fun getLogoFlow(): StateFlow<Bitmap?> = logoStateFlow

    fun getIsAuthenticatingFlow(): StateFlow<Boolean> = isAuthenticatingStateFlow

    fun getPinScreenFlow(): StateFlow<Pair<PinEntryMode?, DirectoryType>?> = pinScreenStateFlow

    fun getLogoutFlow(): SharedFlow<Unit> = logoutFlow

    /**
     * Must run before any PIN is entered. A missing screen type extra reaches
     * PinEntryMode.fromValue as -1.
     */
    fun initData(intent: Intent) {
        savedPinLength = intent.getIntExtra("LockdownNfcAuthPinLength", 6)
        pinScreenType = PinEntryMode.fromValue(intent.getIntExtra("LockdownPinScreenType", -1))
    }

    /**
     * Logs out with a manual-user reason. When the handler invokes the callback, the fallback flow
     * becomes true for observers of getFallback.
     */
    fun startFallback(activity: Activity) {
        lockdownAuthenticationHandler.logout(activity, LockdownReason.MANUAL_USER) {
            fallbackFlow.update { true }
        }
    }

    fun getFallback(): StateFlow<Boolean> = fallbackStateFlow

    fun isPinMatchPinLength(): StateFlow<Boolean> = pinLengthMatchStateFlow

    fun isSessionPinActive(): Boolean = lockdownStorage.isKioskUserLoggedIn()

    /**
     * Exact-length check: with a required length of 4, both "123" and "12345" give false.
     */
    fun validatePinLength(enteredPin: String) {
        val requiredLength = getPinLength()
        pinLengthMatchFlow.update { enteredPin.length == requiredLength }
    }

    /**
     * Only shorter entries are rejected here. A longer PIN still reaches enterPin, so with a
     * length of 4, "12345" is submitted.
     */
    fun confirmAndSubmitPin(enteredPin: String) {
        val requiredLength = getPinLength()
        if (enteredPin.length < requiredLength) return
        enterPin(enteredPin)
    }

    fun resetSessionPinStatus() {
        lockdownStorage.setAllowEmergencyCallsOnly(false)
    }

    /**
     * Backing out of confirmation returns to creation and discards the first PIN's hash, so both
     * entries must be typed again. In NFC mode the press reveals the QR code instead, and the
     * other modes ignore it.
     */
    fun handleBackPress() {
        when (pinScreenType) {
            PinEntryMode.PIN_CONFIRM -> {
                pinScreenType = PinEntryMode.PIN_CREATE
                pinHash = ""
                clearPinFlow()
                updateEnterText()
            }

            PinEntryMode.PIN_ENTER_NFC_VALIDATE -> qrCodeVisibleFlow.update { true }

            else -> Unit
        }
    }

    /**
     * Emits in a coroutine because emit suspends. With no replay, a result sent while the screen
     * is not collecting is lost.
     */
    private fun processResult(authState: AuthStatus) {
        viewModelScope.launch {
            resultFlow.emit(authState)
        }
    }

    private fun stopLockTimer() {
        lockdownLockedDeviceScreenManager.stopTimer()
    }

    private fun collectThemeAndLogoFlow() {
        viewModelScope.launch {
            lockdownCustomIconManager.loadIcon(lockdownThemeStorage.getUnlockIconFileName()).let {
                logoFlow.value = it
            }
        }
    }

    private fun clearPinFlow() {
        viewModelScope.launch {
            clearPinFlow.emit(Unit)
        }
    }

    /**
     * Empty input is logged and ignored; otherwise the current mode selects exactly one handler.
     */
    private fun enterPin(enteredPin: String) {
        if (enteredPin.isEmpty()) {
            logger.debug("Entered pin is empty")
            return
        }

        when (pinScreenType) {
            null -> logger.debug("lockdownPinScreenType is null")
            PinEntryMode.PIN_ENTER_UNLOCK_DEVICE -> doUnlockDevice(enteredPin)
            PinEntryMode.PIN_ENTER_NFC_VALIDATE -> doNfcValidation(enteredPin)
            PinEntryMode.PIN_CREATE -> doCreatePin(enteredPin)
            PinEntryMode.PIN_CONFIRM -> doConfirmPin(enteredPin)
        }
    }

    /**
     * ensureDeadlineSet runs before the remaining time is read. If zero or fewer seconds remain,
     * onLockTimeoutExpired runs at once instead of starting a timer. Otherwise each tick writes
     * the formatted remaining time into lockoutFlow, and the finish callback ends the lockout.
     */
    private fun startLockoutTimer() = lockdownLockedDeviceScreenManager.run {
        ensureDeadlineSet()
        getRemainingSeconds().takeIf { it > 0 }?.let {

            startTimer(
                scope = viewModelScope,
                totalSeconds = it,
                onTick = { sec ->
                    setLockoutTime(sec)
                },
                onFinish = {
                    onLockTimeoutExpired()
                }
            )
        } ?: onLockTimeoutExpired()
    }

    private fun setLockoutTime(sec: String) {
        lockoutFlow.update { sec }
    }

    /**
     * Ending a lockout stops the timer, writes 0 through setMaxFailedAttempts and refreshes the
     * prompt. It then reruns failedUnlockAttemptExhaustAction so the message and screen state are
     * recomputed.
     */
    private fun onLockTimeoutExpired() = with(lockdownStorage) {
        stopLockTimer()
        setMaxFailedAttempts(0)
        updateEnterText()
        failedUnlockAttemptExhaustAction()
    }

    private fun paintPinEntryScreenElements() {
        pinScreenFlow.update {
            pinScreenType to lockdownStorage.getDirectoryType()
        }
    }

    /**
     * Publishes the value read from getMaxFailedAttempts as the input for the locked-screen
     * message.
     */
    private fun updateLockedScreenFailedMessage() {
        viewModelScope.launch {
            lockedScreenMessageFlow.update {
                lockdownStorage.getMaxFailedAttempts()
            }
        }
    }

    private fun clearPinEntryLock() = with(lockdownStorage) {
        setMaxFailedAttempts(0)
    }

    /**
     * Keeps only the SHA-512 hash of the first entry, then switches to PIN_CONFIRM, shows the
     * confirm prompt and clears the field.
     */
    private fun doCreatePin(enteredPin: String) {
        val checkSum = HashUtils.instance.hashWithAlgorithm(enteredPin, HashAlgorithm.SHA_512)
        pinHash = checkSum.orEmpty()

        pinScreenType = PinEntryMode.PIN_CONFIRM
        updateEnterText()
        clearPinFlow()
    }

    /**
     * On a hash match, the plain PIN goes to the session PIN manager, a password becomes required
     * and the session PIN requirement is switched off. On a mismatch the field is cleared but the
     * mode stays PIN_CONFIRM, so the user retries against the same first PIN.
     */
    private fun doConfirmPin(enteredPin: String) {
        if (isPinMatching(enteredPin)) {
            lockdownDeviceSessionPinManager.apply {
                setSessionPin(enteredPin)
                setPasswordRequired(true)
                setSessionPinRequired(false)
            }
            processResult(
                AuthStatus.AuthStatusSuccess(
                    R.string.pin_set_success
                )
            )
        } else {
            clearPinFlow()
            processResult(
                AuthStatus.AuthStatusFailure(
                    R.string.pin_does_not_match, emptyList()
                )
            )
        }
    }

    /**
     * Success drops the session PIN requirement, reports success and writes 0 through
     * clearPinEntryLock. Failure writes unlockFailedAttemptCount plus one, so 2 becomes 3, before
     * the prompt is refreshed, the field cleared, the failure reported and the exhaust check run.
     */
    private fun doUnlockDevice(enteredPin: String) {
        if (lockdownDeviceSessionPinManager.verifyPin(enteredPin)) {
            lockdownDeviceSessionPinManager.setSessionPinRequired(false)
            processResult(
                AuthStatus.AuthStatusSuccess(
                    R.string.pin_auth_success
                )
            )
            clearPinEntryLock()
        } else {
            logger.debug("Pin verification failed")
            lockdownStorage.let {
                it.setMaxFailedAttempts(it.unlockFailedAttemptCount + 1)
            }
            updateEnterText()
            clearPinFlow()
            processResult(
                AuthStatus.AuthStatusFailure(
                    R.string.incorrect_pin_please_try_again, emptyList()
                )
            )
            failedUnlockAttemptExhaustAction()
        }
    }

    /**
     * Marks authentication in progress before handing off to the handler;
     * handleNfcValidationResult clears the mark when the callback arrives.
     */
    private fun doNfcValidation(enteredPin: String) {
        isAuthenticatingFlow.update { true }
        lockdownAuthenticationHandler.retryNfcLogin(enteredPin) { isExhaustEnabled, remainingAttempt ->
            handleNfcValidationResult(isExhaustEnabled, remainingAttempt)
        }
    }

    /**
     * A null or non-zero count means more tries are allowed, and the QR code then follows
     * isExhaustEnabled. For example, a count of 2 stores maxRetryAttempts = 2, shows the formatted
     * remaining-attempts message and switches the prompt to try again. Null stores -1 and leaves
     * the message unchanged. A count of 0 opens the attempts-exhausted screen and shows the QR
     * code.
     */
    private fun handleNfcValidationResult(isExhaustEnabled: Boolean, remainingAttempt: Int?) {
        isAuthenticatingFlow.update { false }
        if (remainingAttempt == null || remainingAttempt != 0) {
            qrCodeVisibleFlow.update { isExhaustEnabled }
            maxRetryAttempts = remainingAttempt ?: -1
            clearPinFlow()
            if (remainingAttempt != null) {
                messageTextFlow.update { lockdownFailedUnlockAttemptManager.formatRemainingAttemptsMessage(remainingAttempt) }
            }
            updateEnterText()
        } else {
            lockdownAuthActivityUiHelper.openPinAttemptExhausted()
            qrCodeVisibleFlow.update { true }
        }
    }

    private fun isPinMatching(enteredPin: String) =
        HashUtils.instance.hashWithAlgorithm(enteredPin, HashAlgorithm.SHA_512) == pinHash

    /**
     * Acts only when the exhaust action is LOCK_DEVICE. The custom text then shows for a logged-in
     * kiosk user when attempts are exhausted or the logout option is on, so exhaustion can reveal
     * it even with the option off. unlockSuccessFlow mirrors the exhausted state.
     */
    private fun storeThemeData() {
        if (lockdownFailedUnlockAttemptManager.getExhaustAction() == CommandType.LOCK_DEVICE) {
            viewModelScope.launch {
                val attemptsExhausted = lockdownFailedUnlockAttemptManager.isAttemptsExhausted()
                val kioskUserLoggedIn = lockdownStorage.isKioskUserLoggedIn()
                customTextVisibleFlow.update {
                    kioskUserLoggedIn && (attemptsExhausted || lockdownThemeStorage.isLogoutOptionShown())
                }
                unlockSuccessFlow.update { attemptsExhausted }
            }
        }
    }

    /**
     * Requests logout only for a logged-in kiosk user; otherwise nothing is emitted.
     */
    private fun emitLogout() {
        if (lockdownStorage.isKioskUserLoggedIn()) {
            viewModelScope.launch {
                logoutFlow.emit(Unit)
            }
        }
    }

    /**
     * Refreshes the mode and directory pair first, in every mode. NFC mode then clears the field,
     * and also clears the message when no retry count is known. Modes other than NFC and unlock
     * stop there. In unlock mode, the manager builds the failure message from a callback that
     * handles the exhaust action: its first branch shows the locked message and starts the
     * countdown, and its second requests logout.
     */
    fun failedUnlockAttemptExhaustAction() {
        paintPinEntryScreenElements()

        if (pinScreenType == PinEntryMode.PIN_ENTER_NFC_VALIDATE) {
            if (maxRetryAttempts < 0) messageTextFlow.update { null }
            clearPinFlow()
            return
        }

        if (pinScreenType != PinEntryMode.PIN_ENTER_UNLOCK_DEVICE) return

        viewModelScope.launch {
            val message = lockdownFailedUnlockAttemptManager.getFailedAttemptMessage { action ->
                lockdownFailedUnlockAttemptManager.handleExhaustAction(
                    action,
                    {
                        viewModelScope.launch {
                            updateLockedScreenFailedMessage()
                            startLockoutTimer()
                        }
                    },
                    { emitLogout() }
                )
            }
            storeThemeData()
            messageTextFlow.update { message }
        }
    }

    /**
     * Forgot-PIN is acted on only in unlock and NFC validation modes; creation and confirmation
     * just log the click.
     */
    fun startFallbackLogin(activity: Activity) {
        val handler = lockdownAuthenticationHandler
        if (pinScreenType == PinEntryMode.PIN_ENTER_UNLOCK_DEVICE || pinScreenType == PinEntryMode.PIN_ENTER_NFC_VALIDATE) {
            logger.debug("Handle forgot PIN button click")
            handler.startForgotPin(activity)
        } else {
            logger.debug("Skip to handle forgot PIN button click")
        }
    }

    /**
     * Picks the prompt from the mode. NFC shows try again once a retry count is known. Unlock
     * shows the default-PIN prompt when no kiosk user is logged in, try again after any stored
     * failure, and enter PIN otherwise. A null mode also gets enter PIN.
     */
    fun updateEnterText() {
        val promptResId: Int = when (pinScreenType) {
            PinEntryMode.PIN_CONFIRM -> R.string.confirm_session_pin
            PinEntryMode.PIN_CREATE -> R.string.enter_session_pin
            PinEntryMode.PIN_ENTER_NFC_VALIDATE -> {
                if (maxRetryAttempts < 0) R.string.enter_pin
                else R.string.try_again
            }

            PinEntryMode.PIN_ENTER_UNLOCK_DEVICE -> when {
                !isSessionPinActive() -> R.string.enter_default_pin
                lockdownStorage.unlockFailedAttemptCount > 0 -> R.string.try_again
                else -> R.string.enter_pin
            }

            else -> R.string.enter_pin
        }
        viewModelScope.launch {
            enterTextResIdFlow.emit(promptResId)
        }
    }

    /**
     * Stores whether the emergency dialer launched as the emergency-calls-only flag;
     * resetSessionPinStatus sets that flag back to false.
     */
    fun resetSessionPin() {
        lockdownStorage.setAllowEmergencyCallsOnly(lockdownAuthActivityUiHelper.launchEmergencyDialer())
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(LockdownDeviceSessionPinViewModel::class.java)
    }
}
