/*
 * Runs the lockout countdown shown on a locked device screen. The deadline is stored in
 * LockdownSettingsStore as an absolute time, so ensureDeadlineSet fixes it once and
 * getRemainingSeconds recomputes the remainder from the clock. startTimer counts a given number of
 * seconds down once per second on the fallbackCatalog() context and reports formatted text.
 * stopTimer clears the stored deadline and cancels the countdown.
 */
package lockdown.auth

import app.catalog.provider.CatalogSource
import app.schedule.SystemClock2
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore

class LockdownLockedDeviceScreenManager @Inject constructor(
    private val dispatcherProvider: CatalogSource,
    private val timeService: SystemClock2,
    private val lockdownStorage: LockdownSettingsStore
) {
    /**
     * Only the most recent countdown is kept, because startTimer cancels any earlier one before
     * launching.
     */
    private var countdownJob: Job? = null

    /**
     * Emits totalSeconds down to 0 inclusive, one value per second; 3 gives 3, 2, 1, 0, and a
     * negative total emits nothing, so onFinish never runs.
     */
    private fun createCountdownFlow(totalSeconds: Long): Flow<Long> = flow {
        var remaining = totalSeconds
        while (remaining >= 0) {
            emit(remaining)
            delay(1000)
            remaining--
        }
    }.flowOn(dispatcherProvider.fallbackCatalog())

    private fun formatTime(seconds: Long): String {
        // Examples: 3725 gives 01:02:05, 125 gives 02:05 and 7 gives 07.
        return when {
            seconds >= SECONDS_PER_HOUR -> {
                val hours = seconds / SECONDS_PER_HOUR
                val minutes = (seconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE
                val secs = seconds % SECONDS_PER_MINUTE
                "%02d:%02d:%02d".format(hours, minutes, secs)
            }

            seconds >= SECONDS_PER_MINUTE -> {
                val minutes = seconds / SECONDS_PER_MINUTE
                val secs = seconds % SECONDS_PER_MINUTE
                "%02d:%02d".format(minutes, secs)
            }

            else -> "%02d".format(seconds)
        }
    }

    fun getRemainingSeconds(): Long {
        val remainingMs = lockdownStorage.getLockedScreenFinishTime() - timeService.now()
        // Integer division drops partial seconds, and an unset (0) or passed deadline clamps to 0.
        return (remainingMs / 1000).coerceAtLeast(0L)
    }

    fun ensureDeadlineSet() {
        // Only a missing deadline is replaced, so reopening the screen keeps the original one;
        // stopTimer resets it to 0 so the next call starts a fresh timeout.
        if (lockdownStorage.getLockedScreenFinishTime() <= 0) {
            val deadline = timeService.now() + lockdownStorage.getUnlockRetryTimeoutMs()
            lockdownStorage.setLockedScreenFinishTime(deadline)
        }
    }

    fun startTimer(
        scope: CoroutineScope,
        totalSeconds: Long,
        onTick: (String) -> Unit,
        onFinish: () -> Unit
    ) {
        countdownJob?.cancel()
        countdownJob = scope.launch {
            createCountdownFlow(totalSeconds).collect { secondsLeft ->
                onTick(formatTime(secondsLeft))
                // onTick has already shown 00 when onFinish runs, and cancelling the job ends the
                // flow without waiting for its last delay.
                if (secondsLeft == 0L) {
                    onFinish()
                    countdownJob?.cancel()
                }
            }
        }
    }

    fun stopTimer() {
        lockdownStorage.setLockedScreenFinishTime(0L)
        countdownJob?.cancel()
    }

    companion object {
        private const val SECONDS_PER_HOUR = 3600L
        private const val SECONDS_PER_MINUTE = 60L
    }
}
