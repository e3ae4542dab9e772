package lockdown.auth

import app.catalog.provider.CatalogSource
import app.lockdown.UnlockOption
import app.screen.ScreenSettings
import app.util2.HashAlgorithm
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.auth.ResetPassCodeService
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import org.slf4j.LoggerFactory

/**
 * Manages device session PIN for lockdown mode.
 */
class LockdownDeviceSessionPinManager @Inject constructor(
    private val lockdownStorage: LockdownSettingsStore,
    private val screenSettingsManager: ScreenSettings,
    private val resetPassCodeService: ResetPassCodeService,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource
) {
    companion object {
        private val logger = LoggerFactory.getLogger(LockdownDeviceSessionPinManager::class.java)
    }

    /**
     * Applies configured screen timeout setting.
     */
    fun applyScreenTimeout() {
        val timeoutMs = lockdownStorage.screenTimeoutMs
        // A zero or negative timeout leaves the current screen timeout unchanged.
        if (timeoutMs > 0) {
            screenSettingsManager.setScreenOffTimeout(timeoutMs)
            logger.debug("Device screen timeout applied")
        }
    }

    /**
     * Stores whether a session PIN is required.
     *
     * @param isSessionPinRequired Whether a session PIN is required
     */
    fun setSessionPinRequired(isSessionPinRequired: Boolean) {
        lockdownStorage.isDeviceScreenLocked = isSessionPinRequired
    }

    /**
     * Stores whether a password is required.
     *
     * @param isPasswordRequired Whether password is required
     */
    fun setPasswordRequired(isPasswordRequired: Boolean) {
        lockdownStorage.isLockdownScreenUnlocked = isPasswordRequired
    }

    /**
     * Hashes and stores the session PIN when the unlock option is a session PIN.
     *
     * @param sessionPin The PIN to store
     * @return `true` if PIN was successfully stored
     */
    fun setSessionPin(sessionPin: String): Boolean {
        // An empty PIN, or an unlock option other than SESSION_PIN, stores nothing and leaves the
        // configured flag unchanged.
        return if (sessionPin.isNotEmpty() && lockdownStorage.getUnlockOption() == UnlockOption.SESSION_PIN) {
            val hashAlgorithm = HashAlgorithm.SHA_512
            val hashedPin = HashUtils.instance.hashWithAlgorithm(sessionPin, hashAlgorithm)
            lockdownStorage.setDeviceLockPinConfigured(true)
            // The algorithm name is saved next to the hash so a later check can hash the input the
            // same way.
            lockdownStorage.saveLoggedInUserPin(hashedPin, hashAlgorithm.getAlgorithmName(), sessionPin.length)
            true
        } else {
            false
        }
    }

    /**
     * Resets the device lock PIN/password.
     * Only works if the configured unlock option supports PIN/password reset.
     */
    fun resetDevicePin() {
        val unlockOptionType = lockdownStorage.getUnlockOption()
        logger.debug("Try reset device lock pin - unlockOptionType: {}", unlockOptionType)
        // Unsupported unlock options only log; no reset is attempted.
        if (UnlockOptionFilter.INSTANCE.isUnlockOptionSupported(unlockOptionType)) {
            resetPassword()
        } else {
            logger.debug("Skip reset device pin/password")
        }
    }

    /**
     * Verifies a PIN against the stored value.
     *
     * @param sessionPin The PIN to verify
     * @return `true` if PIN is correct
     */
    fun verifyPin(sessionPin: String): Boolean {
        // A logged-in kiosk user's PIN is checked by hashing it with the stored algorithm name.
        // Otherwise it is compared as plain text with the default session PIN.
        return if (lockdownStorage.isKioskUserLoggedIn) {
            val hashAlgorithm = lockdownStorage.pinHashAlgorithm
            val hashedSessionPin = HashUtils.instance.hashWithAlgorithmName(sessionPin, hashAlgorithm)
            hashedSessionPin == lockdownStorage.pinHashValue
        } else {
            sessionPin == lockdownStorage.defaultSessionPin
        }
    }

    private fun resetPassword() {
        // The reset runs in the background, so resetDevicePin returns before it finishes; its
        // result is only logged.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            val status = resetPassCodeService.doResetPassword("", false)
            logger.debug("Reset device pin/password called, result: {}", status)
        }
    }
}
