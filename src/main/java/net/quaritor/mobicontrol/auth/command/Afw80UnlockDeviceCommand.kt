/*
 * Runs an "unlock_device" script command that checks a new passcode against policy, clears the
 * passcode, waits for direct boot mode to end when the device requires it, then opens an unlock
 * screen and connects the agent before setting the new passcode. Two companion mutexes act as
 * one-shot signals: the command locks each and suspends on a second acquisition until a message
 * bus subscriber releases it. A "1"/"0" flag in device-protected storage records that a new
 * passcode is pending across direct boot, and the startup subscriber reports a failed reset when
 * it finds "1" with no script running. The helpers are resolved in unlockDeviceResetPassword, so
 * every screen step runs after that.
 */
package net.quaritor.mobicontrol.auth.command

import android.content.Context
import com.google.inject.Inject
import app.bootstrap2.EncryptionUtils
import commands.CommandException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.auth.PasswordPolicyException
import net.quaritor.mobicontrol.auth.ResetPassCodeService
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.script.CommandRunner
import app.script.ScriptResult
import app.util2.PreferenceEditor
import app.util2.PreferenceStore
import app.util2.SecurePreferences
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Subscriber
open class Afw80UnlockDeviceCommand @Inject constructor(private val resetPassCodeService: ResetPassCodeService,
	private val context: Context,
	private val messageBus: MessageBus
) : CommandRunner {

	companion object {
		const val UNLOCK_DEVICE_COMMAND_NAME = "unlock_device"
		const val FLAG_PASSWORD = "-p"

		private const val DIRECT_BOOT_MODE_UNLOCK_FLAG_STORAGE_KEY = "DirectBootUnlockFlag"
		private val LOGGER: Logger = LoggerFactory.getLogger(Afw80UnlockDeviceCommand::class.java)

		/**
		 * Both mutexes live in the companion, so all instances share them; they start unlocked and
		 * are released by notifyDirectBootModeExited and notifyScreenUnlocked.
		 */
		val directBootExitMutex = Mutex(false)
		val unlockActivityFinishedMutex = Mutex(false)

		/**
		 * Shared across instances; set by execute so a startup during a running script does not
		 * report a failed reset.
		 */
		private var isScriptActive = false

	}

	/**
	 * Assigned only in unlockDeviceResetPassword, so any earlier use throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var resetPasswordCommand: ResetPasswordCommand
	private lateinit var unlockDeviceCommandHelper: UnlockDeviceCommandHelper

	/**
	 * Device-protected storage is readable before the user first unlocks after boot, so the flag
	 * can be read and written during direct boot.
	 */
	private var prefsStorage: PreferenceStore = SecurePreferences(context.createDeviceProtectedStorageContext())

	@Subscriptions(Subscription("net.quaritor.mobicontrol.lifecycle.startup"))
	private fun checkForUnlockFlag() {
		// A missing key reads as "0", so only an explicit "1" written by execute triggers the
		// report.
		val unlockFlag = prefsStorage.getString(DIRECT_BOOT_MODE_UNLOCK_FLAG_STORAGE_KEY, "0")

		if (unlockFlag == "1" && !isScriptActive) {
			messageBus.sendMessage(
				Message2.create(
					"net.quaritor.mobicontrol.auth.RESET_PASSWORD",
					"failed"
				)
			)

			setRelockPendingFlag("0")

			isScriptActive = false

		}
	}

	@Throws(PasswordPolicyException::class)
	private fun checkPasswordCompliance(password: String): Boolean {
		LOGGER.info("-begin")
		// An empty password skips the service call and sends no UNLOCK_DEVICE message, and counts
		// as compliant.
		if (password.isNotEmpty()) {
			val passwordComplies = resetPassCodeService.doResetPassword(password, false)
			notifyPasswordPolicyCompliance(passwordComplies)
			if (!passwordComplies) {
				LOGGER.error("abort, provided password is not compliant with the existing password policy")
				return false
			}
		}
		return true
	}

	private fun notifyPasswordPolicyCompliance(passwordComplies: Boolean) {
		messageBus.sendMessage(
			Message2.create(
				"net.quaritor.mobicontrol.auth.UNLOCK_DEVICE",
				if (passwordComplies) "success"
				else "failed"
			)
		)
	}

	@Throws(CommandException::class)
	private fun prepareForScreenUnlock(arguments: BaseResetPasswordCommand.ResetPasswordCommandArguments) {
		unlockDeviceCommandHelper.lockScreen()
		resetPasswordCommand.resetPasswordToEmpty(arguments)
		// One second converts to 1000 ms, letting the empty-passcode reset settle before the
		// screen settings change.
		waitForProcessToFinish(1.toDuration(DurationUnit.SECONDS).inWholeMilliseconds)
		unlockDeviceCommandHelper.keepScreenOnForDuration(0)
		unlockDeviceCommandHelper.disableKeepingScreenOn()
		unlockDeviceCommandHelper.lockScreen()
	}

	private fun setRelockPendingFlag(flag: String) {
		val prefEditor = PreferenceEditor(false).put(DIRECT_BOOT_MODE_UNLOCK_FLAG_STORAGE_KEY, flag)
		prefsStorage.save(prefEditor)
	}

	private suspend fun unlockDeviceConnectAgent() {
		// take the mutex first so the second acquisition below waits until notifyScreenUnlocked releases it
		unlockActivityFinishedMutex.lock()
		// Keeps the screen on for 60 000 ms while the user goes through the unlock activity.
		unlockDeviceCommandHelper.keepScreenOnForDuration(60.toDuration(DurationUnit.SECONDS).inWholeMilliseconds)
		unlockDeviceCommandHelper.startUnlockActivity()
		// The mutex is already held from above, so this suspends until notifyScreenUnlocked
		// unlocks it; withLock then releases it again on exit.
		unlockActivityFinishedMutex.withLock { LOGGER.debug("Done waiting for unlock activity to finish") }
		unlockDeviceCommandHelper.disableKeepingScreenOn()
		unlockDeviceCommandHelper.connectAgent()
		// Unlocking an unlocked Mutex throws IllegalStateException, hence the guard.
		if (unlockActivityFinishedMutex.isLocked) unlockActivityFinishedMutex.unlock()
	}

	@Throws(InterruptedException::class, CommandException::class)
	private fun unlockDeviceResetPassword(newPassword: String, arguments: BaseResetPasswordCommand.ResetPasswordCommandArguments): ScriptResult {
		resetPasswordCommand = InjectorAccess.getInjector().getInstance(ResetPasswordCommand::class.java)
		unlockDeviceCommandHelper = InjectorAccess.getInjector().getInstance(UnlockDeviceCommandHelper::class.java)
		prepareForScreenUnlock(arguments)
		runBlocking {
			unlockDeviceConnectAgent()
		}

		// With an empty new password the device is left with the empty passcode set earlier.
		if (newPassword.isNotEmpty()) {
			resetPasswordCommand.internalResetPassword(newPassword, arguments)
		}

		return ScriptResult.OK
	}

	private suspend fun waitForDirectBootModeExit() {
		// take the mutex, then suspend on it again until notifyDirectBootModeExited releases it,
		// unless direct boot mode has already ended
		directBootExitMutex.lock()
		// If direct boot is still required, this second lock suspends until
		// notifyDirectBootModeExited releases the first.
		if (EncryptionUtils.isDirectBootRequired(context)) {
			directBootExitMutex.lock()
		} else {
			setRelockPendingFlag("0")
		}
		LOGGER.debug("Done waiting to exit 'Direct Boot Mode'")
		// Leaves the mutex unlocked so a later run can take it again.
		if (directBootExitMutex.isLocked) directBootExitMutex.unlock()
	}

	private fun waitForProcessToFinish(waitTime: Long) {
		try {
			Thread.sleep(waitTime)
		} catch (e: InterruptedException) {
			// Restores the interrupt status before wrapping the exception, so callers up the stack
			// can still see the interrupt.
			Thread.currentThread().interrupt()
			throw IllegalStateException(e)
		}
	}

	override fun execute(arguments: Array<String>): ScriptResult {
		// Without -p the command fails before isScriptActive is set.
		if (arguments.contains(FLAG_PASSWORD).not()) {
			return ScriptResult.FAILED
		}

		isScriptActive = true

		val resetPasswordArguments = BaseResetPasswordCommand.readArguments(arguments)
		// An absent password becomes the empty string, which later means no new passcode is
		// applied.
		val newPassword = resetPasswordArguments.newPassword.or("")

		if (!checkPasswordCompliance(newPassword)) {
			return ScriptResult.FAILED
		}

		if (EncryptionUtils.isDirectBootRequired(context)) {
			// reset the passcode to empty while waiting for direct boot mode to end
			resetPassCodeService.doResetPassword("", false)

			if (newPassword.isNotEmpty()) {
				// Marks the new passcode as pending; it is cleared when the direct boot exit
				// arrives or when the wait finds direct boot already over.
				setRelockPendingFlag("1")
			}

			runBlocking {
				waitForDirectBootModeExit()
			}

			return unlockDeviceResetPassword(newPassword, resetPasswordArguments)
		}

		return unlockDeviceResetPassword(newPassword, resetPasswordArguments)
	}

	@Subscriptions(Subscription("net.quaritor.mobicontrol.DIRECT_BOOT_MODE_HAS_EXITED"))
	fun notifyDirectBootModeExited() {
		// Acts only while a run is waiting; with nothing waiting the stored flag is left
		// unchanged.
		if (directBootExitMutex.isLocked) {
			directBootExitMutex.unlock()
			setRelockPendingFlag("0")
			LOGGER.debug("'Direct Boot Mode' has been exited")
		}
	}

	@Subscriptions(
		Subscription("net.quaritor.mobicontrol.UNLOCK_SCREEN_ACTIVITY_HAS_FINISHED"),
		Subscription("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT")
	)
	fun notifyScreenUnlocked() {
		// Either subscribed message releases the waiting run; the guard avoids an unlock error
		// when none waits.
		if (unlockActivityFinishedMutex.isLocked) {
			unlockActivityFinishedMutex.unlock()
		}
	}
}
