/*
 * Controls whether the device is in admin mode, keeps that flag in AdminModeStorage and mirrors it
 * to a state flow for observers. Entering admin mode starts in tryEnterAdminMode, which checks the
 * dynamic and then the static admin password and counts failures toward a timed lockout. On
 * success it posts an ADMIN_MODE start message, which receive routes to switchToAdminMode; that
 * broadcasts a feature rollback and finally sends a progress COMPLETE message that closes the
 * dialog. Feature apply and rollback messages flip the stored flag and kiosk mode, and
 * post-startup returns the device to user mode. Subclasses supply the dialogs, the main activity
 * and the invalid-password screen.
 */
package net.quaritor.mobicontrol.admin

import app.control.MessageType
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageBusException
import app.messagebus.MessageDispatchers
import app.messagebus.MessageReceiver
import app.messagebus.Priority
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.util2.DigestUtils
import app.util2.HashAlgorithm
import app.util2.Password
import audit.AuditEvent
import audit.AuditEventType
import audit.AuditOutcome
import audit.AuditSink
import comm.messages.LogEventType
import ds.message.BusMessageFactory
import ds.message.LogLevel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import strings.StringKey
import strings.StringRetriever
import lockdown.LockdownController4
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The feature destination is received at higher priority, and both its apply and rollback actions
 * drive isAdminMode in receive.
 */
@Subscriptions(
    Subscription(value = "net.quaritor.mobicontrol.feature", withPriority = Priority.HIGHER),
    Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
    Subscription("net.quaritor.mobicontrol.agentWipe"),
    Subscription("net.quaritor.mobicontrol.ADMIN_MODE"),
    Subscription("net.quaritor.mobicontrol.admin.progress.COMPLETE"),
    Subscription("net.quaritor.mobicontrol.COPE_ADMIN_MODE_STATE")
)
abstract class AdminModeManager(
    private val adminModeStorage: AdminModeStorage,
    private val stringRetriever: StringRetriever,
    private val dsMessageMaker: BusMessageFactory,
    private val messageBus: MessageBus,
    private val auditLogger: AuditSink,
) : MessageReceiver {
    /**
     * Created on first access from the stored flag, so its first value is whatever storage held at
     * that moment; later changes come from the setter and from update.
     */
    private val adminModeState by lazy { MutableStateFlow(isAdminMode) }

    var isAdminMode: Boolean
        get() = adminModeStorage.isInAdminMode
        set(value) {
            // Read before writing so that the mode-switch message, the device-info message and the
            // flow update happen only on a real change; setting the same value again just rewrites
            // storage and logs.
            val previousState = isAdminMode
            adminModeStorage.setInAdminMode(value)
            if (previousState != value) {
                messageBus.postMessage(Message2.forDestination("net.quaritor.mobicontrol.admin.progress.MODE_SWITCH"))
                messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"))
                adminModeState.value = value
            }
            LOGGER.warn("Admin mode flag = {}", isAdminMode)
        }

    val isAdminModeConfigured: Boolean
        get() = ("" != adminModeStorage.adminPassword)

    val isDynamicAdminPasswordConfigured: Boolean
        get() = ("" != adminModeStorage.dynamicAdminPassword)

    val isAdminRestrictionEnabled: Boolean
        get() = adminModeStorage.isFailedPasswordAttemptRestrictionEnabled

    /**
     * Re-reads storage into the flow, for when the stored flag changed without going through the
     * isAdminMode setter.
     */
    fun update() {
        adminModeState.value = isAdminMode
    }

    /**
     * Clears the lockout deadline and the admin failure count but leaves the persistent count,
     * which only clearFailedPasswordCount resets.
     */
    fun onAuthRestrictionDisabled() {
        adminModeStorage.setLockedUntil(0L)
        adminModeStorage.setAdminFailedPasswordAttempts(0)
    }

    /**
     * Returns true only while the restriction is enabled and now is before lockedUntil. Once that
     * deadline has passed, or the restriction is off, the deadline is reset to 0. Example:
     * lockedUntil 10_000 and now 12_000 give not locked and clear the deadline; now 8_000 gives
     * locked.
     */
    fun isInLockout(now: Long): Boolean {
        var locked = false
        if (adminModeStorage.isFailedPasswordAttemptRestrictionEnabled) {
            enforceLockoutTimerLimit(now)
            locked = now < adminModeStorage.lockedUntil
            if (!locked && adminModeStorage.lockedUntil > 0) {
                LOGGER.debug("Lockout time served")
                adminModeStorage.setLockedUntil(0L)
                return false
            }
        } else {
            adminModeStorage.setLockedUntil(0L)
        }
        return locked
    }

    fun observeAdminModeStatus(): Flow<Boolean> = adminModeState

    /**
     * Caps the remaining lockout to the configured length, so a shorter lockoutTimeMinutes takes
     * effect on a running lockout. Example: 30 minutes left with a 5-minute setting moves
     * lockedUntil to now plus 300_000 ms, while 3 minutes left is kept. Minutes are truncated, so
     * 5 min 59 s left with a 5-minute setting stays unchanged.
     */
    private fun enforceLockoutTimerLimit(now: Long) {
        val lockedUntil = adminModeStorage.lockedUntil
        val remainingLockoutMinutes = TimeUnit.MILLISECONDS.toMinutes(lockedUntil - now)
        val lockoutMinutes = adminModeStorage.lockoutTimeMinutes
        if (remainingLockoutMinutes > lockoutMinutes) {
            adminModeStorage.setLockedUntil(now + TimeUnit.MINUTES.toMillis(lockoutMinutes))
        }
    }

    /**
     * Branches are tested in order, so the apply and rollback action checks run before the
     * destination checks after them. Rollback turns admin mode and kiosk mode on, and apply turns
     * both off. Post-startup is matched by destination first and ends in user mode.
     */
    override fun receive(message: Message2) {
        if (message.getDestination() == "net.quaritor.mobicontrol.lifecycle.post_startup") {
            enterUserMode()
        } else if (message.getAction() == "rollback") {
            isAdminMode = true
            LockdownController4.setKioskModeEnabled(true)
        } else if (message.getAction() == "apply") {
            isAdminMode = false
            LockdownController4.setKioskModeEnabled(false)
        } else if (message.getDestination() == "net.quaritor.mobicontrol.agentWipe") {
            adminModeStorage.wipe()
        } else if (message.isDestinationAndAction("net.quaritor.mobicontrol.ADMIN_MODE", "start")) {
            switchToAdminMode()
        } else if (message.isDestination("net.quaritor.mobicontrol.admin.progress.COMPLETE")) {
            // Reached after switchToAdminMode sends COMPLETE as its last step.
            closeProgressDialog()
            startMainActivity()
        }
    }

    /**
     * Logs the user-mode string to the device log and then sends an apply message on the feature
     * destination, the same message receive handles by clearing the admin flag and kiosk mode.
     */
    @Synchronized
    fun enterUserMode() {
        messageBus.sendMessage(dsMessageMaker.createMessage(stringRetriever.getString(StringKey.DEVICE_IN_USER_MODE), LogEventType.CUSTOM_MESSAGE))
        enterUserModeInternal()
    }

    /**
     * Sends the same apply message through deliverMessage, with no device-log message and no audit
     * entry; bus errors reach the caller as MessageBusException.
     */
    @Throws(MessageBusException::class)
    open fun enterUserModeSilently() {
        messageBus.deliverMessage(Message2.forDestinationAndAction("net.quaritor.mobicontrol.feature", "apply"), MessageDispatchers.safeDispatcher())
    }

    /**
     * Uses broadcastMessage and records a successful audit event once the message has been handed
     * to the bus.
     */
    protected open fun enterUserModeInternal() {
        messageBus.broadcastMessage(Message2.forDestinationAndAction("net.quaritor.mobicontrol.feature", "apply"), MessageDispatchers.safeDispatcher())
        logAuditEvent(AuditOutcome.SUCCESS, "Admin mode off")
    }

    /**
     * Rollback counterpart of enterUserModeSilently, likewise without device-log or audit entries.
     */
    @Throws(MessageBusException::class)
    open fun enterAdminModeSilently() {
        messageBus.deliverMessage(Message2.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"), MessageDispatchers.safeDispatcher())
    }

    /**
     * Sends rollback with dispatchMessage rather than the broadcastMessage used for apply, then
     * audits success; called from switchToAdminMode.
     */
    protected open fun enterAdminModeInternal() {
        messageBus.dispatchMessage(Message2.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"), MessageDispatchers.safeDispatcher())
        logAuditEvent(AuditOutcome.SUCCESS, "Admin mode on")
    }

    abstract fun attemptAdminMode()

    /**
     * The dynamic admin password is tried first; a match marks it used and requests a device info
     * send. Otherwise the static admin password is checked. Success clears all failure counters
     * and posts ADMIN_MODE start for receive to act on. An empty or wrong password counts one
     * failure and may start a lockout. The now value only sets the lockout deadline.
     */
    fun tryEnterAdminMode(password: Password, now: Long): Boolean {
        if (!password.isEmpty()) {
            val dynamicPasswordSuccess = checkAdminPassword(adminModeStorage.dynamicAdminPassword, password, true)
            val passwordSuccess = if (dynamicPasswordSuccess) {
                adminModeStorage.setDynamicAdminPasswordUsed(true)
                LOGGER.debug("Entered password match with dynamic admin password, sending snapshot")
                messageBus.sendMessage(MessageType.SEND_DEVICEINFO.asMessage())
                true
            } else {
                LOGGER.debug("Entered password did not match with dynamic admin password, trying with admin password")
                verifyAdminPassword(adminModeStorage.adminPassword, password)
            }
            return if (passwordSuccess) {
                clearFailedPasswordCount()
                LOGGER.debug("[AdminModeDialogActivity][onClick] Requesting policy rollback")
                messageBus.postMessage(Message2.forDestinationAndAction("net.quaritor.mobicontrol.ADMIN_MODE", "start"))
                true
            } else {
                handleEmptyOrIncorrectPassword(now)
                false
            }
        }
        handleEmptyOrIncorrectPassword(now)
        return false
    }

    private fun checkAdminPassword(storedPassword: String, password: Password, dynamicPasswordRequested: Boolean): Boolean {
        // Picks the salt, the stored algorithm name and the old algorithm for the dynamic or the
        // static password; the old algorithm is handed to HashAlgorithm.fromName together with the
        // stored name.
        val (hashingSaltGetter, hashingAlgorithmGetter, oldPasswordHashingAlgorithm) =
            if (dynamicPasswordRequested) {
                Triple(
                    { adminModeStorage.dynamicAdminPasswordHashingSalt },
                    { adminModeStorage.dynamicAdminPasswordHashingAlgorithm },
                    OLD_DYNAMIC_ADMIN_PASSWORD_HASHING_ALGORITHM,
                )
            } else {
                Triple(
                    { adminModeStorage.adminPasswordHashingSalt },
                    { adminModeStorage.adminPasswordHashingAlgorithm },
                    OLD_ADMIN_PASSWORD_HASHING_ALGORITHM,
                )
            }

        val hashingAlgorithmValue = hashingAlgorithmGetter()
        val hashingAlgorithm = HashAlgorithm.fromName(hashingAlgorithmValue, oldPasswordHashingAlgorithm)
        val hashingSaltPassword = Password.of(hashingSaltGetter())

        // Without a stored salt or algorithm the password still uses the old hash and is rehashed after a match
        val migrateOldHash = hashingSaltPassword.isEmpty() || hashingAlgorithmValue.equals("", ignoreCase = true)

        // Salt goes before the entered password, the same order used when a new hash is stored.
        val saltedPassword = Password.concat(hashingSaltPassword, password)

        val expectedPassword = if (migrateOldHash) {
            DigestUtils.digestEncodedChars(saltedPassword.toCharArray(), hashingAlgorithm)
        } else {
            DigestUtils.digestChars(saltedPassword.toCharArray(), hashingAlgorithm)
        }

        // Two hashing passes are tried, first over the characters and then over a String built
        // from them, and the first match wins. A match made with the old hash rewrites the stored
        // value as a salted SHA-512 hash.
        val charArrayHashMatch = checkEnteredPassword(storedPassword, expectedPassword)

        if (charArrayHashMatch) {
            LOGGER.debug("Password verification succeeded using CharArray hash")
            if (migrateOldHash) {
                updatePasswordInDataBase(password, dynamicPasswordRequested)
            }
            return true
        }

        LOGGER.debug("Password verification failed using CharArray hash, attempting fallback String hash verification")

        val expectedPasswordFromString = if (migrateOldHash) {
            DigestUtils.digestLatin1String(String(saltedPassword.toCharArray()), hashingAlgorithm)
        } else {
            DigestUtils.digestString(String(saltedPassword.toCharArray()), hashingAlgorithm)
        }

        val stringHashMatch = checkEnteredPassword(storedPassword, expectedPasswordFromString)

        if (stringHashMatch) {
            LOGGER.debug("Password verification succeeded using String hash")
            if (migrateOldHash) {
                updatePasswordInDataBase(password, dynamicPasswordRequested)
            }
            return true
        }

        LOGGER.debug("Password verification failed using both CharArray and String hashes; entered password considered incorrect.")
        return false
    }

    /**
     * Compares ignoring case, so hash strings that differ only in letter case match; an empty
     * stored value never matches.
     */
    private fun checkEnteredPassword(storedPassword: String, expectedPassword: String): Boolean =
        storedPassword != "" && storedPassword.equals(expectedPassword, ignoreCase = true)

    private fun updatePasswordInDataBase(
        password: Password,
        dynamicPasswordRequested: Boolean,
    ) {
        // A fresh random salt from randomHex(16) is generated on every migration and the stored
        // algorithm name becomes SHA-512, so later checks skip the old-hash path. For the dynamic
        // password the used flag is reset to false.
        val salt = Password.of(DigestUtils.randomHex(16))
        val expectedHashPassword = Password.concat(salt, password)
        val hash = DigestUtils.digestChars(expectedHashPassword.toCharArray(), HashAlgorithm.SHA_512)

        if (dynamicPasswordRequested) {
            adminModeStorage.setDynamicAdminPasswordHashingSalt(String(salt.toCharArray()))
            adminModeStorage.setDynamicAdminPasswordHashingAlgorithm(HashAlgorithm.SHA_512.algorithmName)
            adminModeStorage.setDynamicAdminPassword(hash)
            adminModeStorage.setDynamicAdminPasswordUsed(false)
        } else {
            adminModeStorage.setAdminPassword(hash)
            adminModeStorage.setAdminPasswordHashingSalt(String(salt.toCharArray()))
            adminModeStorage.setAdminPasswordHashingAlgorithm(HashAlgorithm.SHA_512.algorithmName)
        }
    }

    private fun verifyAdminPassword(savedPassword: String, password: Password): Boolean {
        // When the stored password is empty, a not-found message is posted to the device log and
        // the attempt fails without any hashing.
        if (savedPassword == "") {
            val notFoundMessage = dsMessageMaker.createMessage(
                stringRetriever.getString(StringKey.DEVICE_ADMIN_PASSWORD_NOT_FOUND),
                LogEventType.CUSTOM_MESSAGE
            )
            messageBus.postMessage(notFoundMessage)
            return false
        }

        return checkAdminPassword(
            savedPassword,
            password,
            false
        )
    }

    /**
     * Counters are updated first, so the device-log message built next already shows the new count
     * and any lockout just set; then the failure is audited and the invalid-password screen is
     * shown.
     */
    private fun handleEmptyOrIncorrectPassword(now: Long) {
        incrementFailedPasswordAttempts(now)
        LOGGER.debug("Invalid admin or dynamic admin password")
        logFailureToDs()
        logAuditEvent(AuditOutcome.FAILURE, "Admin mode on")
        showLockdownInvalidPassword()
    }

    fun clearFailedPasswordCount() {
        adminModeStorage.setAdminFailedPasswordAttempts(0)
        adminModeStorage.setPersistentFailedPasswordAttempts(0)
        adminModeStorage.setLockedUntil(0L)
    }

    /**
     * The persistent count only grows here and is what the device log reports, while the admin
     * count drives lockout. Example: with the restriction on, a maximum of 3 and 5 lockout
     * minutes, the third failure sets lockedUntil to now plus 300_000 ms, and each further failure
     * pushes it forward again.
     */
    fun incrementFailedPasswordAttempts(now: Long) {
        adminModeStorage.setPersistentFailedPasswordAttempts(1 + adminModeStorage.persistentFailedPasswordAttempts)
        adminModeStorage.setAdminFailedPasswordAttempts(1 + adminModeStorage.adminFailedPasswordAttempts)
        if (adminModeStorage.isFailedPasswordAttemptRestrictionEnabled &&
            adminModeStorage.adminFailedPasswordAttempts >= adminModeStorage.maxFailedAdminPasswordAttempts
        ) {
            adminModeStorage.setLockedUntil(now + TimeUnit.MINUTES.toMillis(adminModeStorage.lockoutTimeMinutes))
        }
    }

    /**
     * The progress dialog opens before rollback, and COMPLETE is sent last, so receive closes the
     * dialog and opens the main activity only after the admin-mode log message. Synchronized on
     * this instance together with enterUserMode.
     */
    @Synchronized
    private fun switchToAdminMode() {
        startProgressDialog()
        enterAdminModeInternal()
        messageBus.sendMessage(
            dsMessageMaker.createMessageWithLevel(
                stringRetriever.getString(StringKey.DEVICE_IN_ADMIN_MODE),
                LogEventType.CUSTOM_MESSAGE, LogLevel.INFO
            )
        )
        messageBus.sendMessage(
            Message2.forDestination("net.quaritor.mobicontrol.admin.progress.COMPLETE")
        )
    }

    /**
     * The lockout suffix is added whenever lockedUntil is above 0, that is while any deadline is
     * recorded.
     */
    private fun logFailureToDs() {
        val attemptsString = "${stringRetriever.getFormattedString(StringKey.DEVICE_ADMIN_PASSWORD_FAILURE, adminModeStorage.persistentFailedPasswordAttempts)}"
        val message = if (adminModeStorage.lockedUntil > 0)
            "$attemptsString ${stringRetriever.getString(StringKey.DEVICE_ADMIN_PASSWORD_FAILURE_USER_LOCKOUT)}"
        else attemptsString
        messageBus.postMessage(dsMessageMaker.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN))
    }

    /**
     * Every audit entry uses SET_ADMIN_MODE_STATE with the current time; details name the
     * requested state, so a failed password is recorded as a failed Admin mode on.
     */
    private fun logAuditEvent(outcome: AuditOutcome, details: String = "") {
        auditLogger.logEvent(AuditEvent(Date(), AuditEventType.SET_ADMIN_MODE_STATE, outcome, details))
    }

    protected abstract fun closeProgressDialog()
    protected abstract fun startMainActivity()
    protected abstract fun startProgressDialog()
    protected abstract fun showLockdownInvalidPassword()

    companion object {
        // Old algorithms handed to HashAlgorithm.fromName for the static and the dynamic password
        // respectively.
        private val OLD_ADMIN_PASSWORD_HASHING_ALGORITHM = HashAlgorithm.SHA_1
        private val OLD_DYNAMIC_ADMIN_PASSWORD_HASHING_ALGORITHM = HashAlgorithm.SHA_512

        private val LOGGER: Logger = LoggerFactory.getLogger(AdminModeManager::class.java)
    }
}
