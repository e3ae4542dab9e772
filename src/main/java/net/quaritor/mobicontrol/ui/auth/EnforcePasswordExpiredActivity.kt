package net.quaritor.mobicontrol.ui.auth

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.google.inject.Inject
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import net.quaritor.mobicontrol.auth.AuthPasswordExpiredHelper
import net.quaritor.mobicontrol.auth.AuthPasswordExpiredManager
import net.quaritor.mobicontrol.auth.AuthPasswordExpiredStorage
import net.quaritor.mobicontrol.ui.BaseFragmentActivity
import net.quaritor.mobicontrol.ui.R
import net.quaritor.mobicontrol.ui.core.LandscapeHelper
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EnforcePasswordExpiredActivity :
    BaseFragmentActivity() {
    @Inject
    private lateinit var authPasswordExpiredHelper: AuthPasswordExpiredHelper

    @Inject
    private lateinit var authPasswordExpiredManager: AuthPasswordExpiredManager

    @Inject
    private lateinit var authPasswordExpiredStorage: AuthPasswordExpiredStorage
    private var isRelaunchedRequire = false
    private var retryCount = 0

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The result only gets logged here. onResume runs again on return and re-checks expiry,
     * closing the screen if the password was changed.
     */
    private val changePasswordLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (authPasswordExpiredHelper.isPasswordExpired) {
            LOGGER.debug("Password not changed")
        } else {
            LOGGER.debug("Password changed successfully")
        }
    }


    override fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreateInternal(savedInstanceState)
        LOGGER.debug("ForcePasswordChangeActivity onCreateInternal")
        setContentView(R.layout.enforce_password_expired_activity)
        LandscapeHelper.adjustOrientationForPhone(this)
    }

    /**
     * Attempts to start Android LockTask mode if it is not already active.
     * If it fails, schedules a retry after 500ms.
     */
    private fun attemptLockTask() {
        // Retrieve the ActivityManager system service
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager

        if (am.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_NONE) {
            LOGGER.debug("Attempting to start LockTask mode…")
            try {
                // Enable LockTask mode − pins this activity to the foreground
                startLockTask()
                LOGGER.debug("LockTask started successfully")

                // Reset retry counter on success
                retryCount = 0
            } catch (e: Exception) {
                // LockTask failed - retry after delay
                LOGGER.error("LockTask failed: ${e.message}")
                scheduleNextAttempt()
            }
        } else {
            LOGGER.debug("Already in LockTask mode.")
        }

    }

    /**
     * Schedules the next retry attempt in 500ms.
     */
    private fun scheduleNextAttempt() {
        // retryCount is reset only on success, so at most 10 retries run 500 ms apart, about 5 s
        // after the first failure. After the limit, later failures are not retried.
        if (retryCount < MAX_RETRIES) {
            retryCount++
            LOGGER.debug("Scheduling retry #$retryCount after $RETRY_DELAY_MS ms")
            // Retries are posted on the main looper, so startLockTask() always runs on the UI
            // thread.
            handler.postDelayed({ attemptLockTask() }, RETRY_DELAY_MS)
        } else {
            // Max retries reached - give up
            LOGGER.debug("Max retries reached ($MAX_RETRIES). Giving up on LockTask.")
        }
    }

    override fun onResume() {
        super.onResume()
        LOGGER.debug("isRelaunchedRequire: {}", isRelaunchedRequire)
        // While a relaunch is pending, this instance must not block the UI or start LockTask,
        // because it is already being finished.
        if (isRelaunchedRequire) {
            return
        }
        configureUi()
        authPasswordExpiredManager.setActivityRunning(true)

        if (authPasswordExpiredHelper.isPasswordExpired) {
            LOGGER.debug("ForcePasswordChangeActivity password expired")
            // Block the UI except for this app and Settings, then try to start LockTask
            val allowedApp = arrayOf(packageName, "com.android.settings")
            authPasswordExpiredManager.blockUi(allowedApp) {
                attemptLockTask() // Begin attempts to lock the screen
            }
        } else {
            LOGGER.debug("ForcePasswordChangeActivity password not expired")
            // Password is no longer expired - reset state and close activity
            authPasswordExpiredManager.resetStates()
            finish()
        }
    }

    private fun configureUi() {
        val skipLimitExceeded = authPasswordExpiredHelper.isSkipLimitExceeded
        val remindMeLaterSection: View = requireViewById(R.id.remind_me_later_section)
        val messageView = requireViewById<TextView>(R.id.message_body)

        val message = if (!skipLimitExceeded) {
            remindMeLaterSection.visibility = View.VISIBLE
            // This is the number shown in the message. For example, a limit of 3 with 1 skip used
            // shows 2.
            val remainingSkips =
                authPasswordExpiredStorage.configuredSkipLimit - authPasswordExpiredStorage.usedSkips
            String.format(getString(R.string.str_enforce_password_expired_ui_skip_body), remainingSkips)
        } else {
            remindMeLaterSection.visibility = View.GONE
            getString(R.string.str_enforce_password_expired_ui_body)
        }
        messageView.text = message

        requireViewById<View>(R.id.remind_me_later_button).setOnClickListener {
            authPasswordExpiredManager.handleRemindLaterClicked()
            finish()
        }
        requireViewById<View>(R.id.change_password_button).setOnClickListener {
            // Launch Android's system screen for changing the device password
            val intent = Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD)
            changePasswordLauncher.launch(intent)
        }
    }

    // Finishes the activity when the agent is wiped
    @Subscriptions(Subscription("net.quaritor.mobicontrol.agentWipe"))
    fun onAgentWipe() {
        LOGGER.debug("Received AGENT_WIPE message. Finishing activity.")
        finish()
    }

    // Called when trying to close the activity
    override fun finish() {
        handler.removeCallbacksAndMessages(null)
        // The injected fields are lateinit, so finish() can run before they are set. This check
        // avoids an UninitializedPropertyAccessException. Once they are set, it releases the UI
        // block, LockTask, and running state before the activity closes.
        if (this::authPasswordExpiredManager.isInitialized) {
            authPasswordExpiredManager.setActivityRunning(false)
            authPasswordExpiredManager.unblockUi {
                // Clean up: Stop LockTask mode if active
                val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                // stopLockTask() is called only when some LockTask mode is active.
                if (am.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE) {
                    stopLockTask() // Exit LockTask mode - allows app switching again
                }
            }
            authPasswordExpiredManager.disableEnforcedPasswordActivity()
            authPasswordExpiredManager.tryRestartLockdown()
        }
        super.finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A relaunch request is handled in two steps. The first closes this instance and starts a
        // fresh one, setting isRelaunchedRequire so that onResume skips re-blocking the UI in the
        // instance being finished. The next request only clears the flag, so repeated intents
        // cannot close and reopen the screen in a loop.
        if (authPasswordExpiredManager.isReLaunchRequire) {
            if (!isRelaunchedRequire) {
                //First relaunch: handle by closing and reopening the activity
                isRelaunchedRequire = true
                finish()
                // Re-open the activity to secure screen again
                authPasswordExpiredManager.startEnforceExpiredPasswordActivityIfRequired()
            } else {
                //Second relaunch: allow it without looping
                isRelaunchedRequire = false
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Prevent user from using back button while password is expired
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val isPasswordExpired = authPasswordExpiredHelper.isPasswordExpired
            val skipIsOver = authPasswordExpiredHelper.isLastSkipTimeOver
            // Back is blocked only when both conditions hold. Otherwise the default handling may
            // leave the screen.
            if (isPasswordExpired && skipIsOver) {
                LOGGER.debug("Back key blocked due to expired password.")
                return true // Block back key - keeps user on password change screen
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private val LOGGER: Logger =
            LoggerFactory.getLogger(EnforcePasswordExpiredActivity::class.java)

        // try maximum 10 attempts before giving up
        private const val MAX_RETRIES = 10

        // Delay between LockTask attempts
        private const val RETRY_DELAY_MS = 500L
    }

}
