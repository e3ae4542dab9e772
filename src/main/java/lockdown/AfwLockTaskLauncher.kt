/*
 * Pins the activity in lock task mode when the lockdown screen is shown and leaves lock task mode
 * when it is hidden. Both do nothing unless isSoftLockdownActive returns true, which happens only
 * when the lockdown policy allows unlock. Starting tries once, and only an
 * IllegalArgumentException leads to the delayed retries in doStartLockTask. That is why showing
 * the screen suspends and can be cancelled.
 */
package lockdown

import android.app.Activity
import app.kiosk.LockdownPolicy
import app.util3.isInLockTaskMode
import com.google.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class AfwLockTaskLauncher @Inject constructor(
    private val kioskModePresentation: LockdownPolicy,
) : LockdownScreenPresenter {
    override suspend fun showLockdownScreen(
        activity: Activity,
        callback: () -> Unit,
    ) {
        if (!isSoftLockdownActive()) {
            return
        }
        LOG.debug(BEGIN_MESSAGE)
        if (activity.isInLockTaskMode()) {
            LOG.debug("lock task already enabled")
        } else {
            doStartLockTask(activity)
        }
        LOG.debug(END_MESSAGE)
    }

    override fun hideLockdownScreen(activity: Activity) {
        if (!isSoftLockdownActive()) {
            return
        }
        LOG.debug(BEGIN_MESSAGE)
        try {
            // Errors from stopLockTask are logged and not rethrown, so hiding never fails the
            // caller.
            activity.stopLockTask()
        } catch (e: Exception) {
            LOG.error("failed to stop locktask", e)
        }
        LOG.debug(END_MESSAGE)
    }

    // If the first call fails with IllegalArgumentException, retry up to MAX_ATTEMPTS times,
    // waiting RETRY_DELAY_MS before each attempt.
    suspend fun doStartLockTask(activity: Activity) {
        try {
            activity.startLockTask()
            LOG.debug("lock task started")
            return
        } catch (e: Exception) {
            LOG.error("failed to start lock task", e)
            if (e !is IllegalArgumentException) {
                return
            }
        }
        // With 50 attempts spaced 50 ms apart, the retries wait about 2.5 seconds in total. If all
        // of them fail, the method returns without signalling it.
        for (attempt in 1..MAX_ATTEMPTS) {
            try {
                delay(RETRY_DELAY_MS)
                activity.startLockTask()
                LOG.debug("lock task started after {} attempts", attempt)
                break
            } catch (e: CancellationException) {
                LOG.debug("Start lock task coroutine has been cancelled")
                throw e
            } catch (e: Exception) {
                LOG.error("failed to start lock task (attempt: {})", attempt, e)
            }
        }
    }

    fun isSoftLockdownActive(): Boolean {
        val unlockAllowed = kioskModePresentation.isUnlockAllowed()
        if (!unlockAllowed) {
            LOG.debug("Is in soft lockdown mode, no need in locking task")
        }
        return unlockAllowed
    }

    companion object {
        const val MAX_ATTEMPTS = 50
        const val RETRY_DELAY_MS = 50L
        private val LOG: Logger = LoggerFactory.getLogger(AfwLockTaskLauncher::class.java)
        private const val BEGIN_MESSAGE = "begin"
        private const val END_MESSAGE = "end"
    }
}
