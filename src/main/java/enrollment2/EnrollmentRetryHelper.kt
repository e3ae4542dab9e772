/*
 * Schedules delayed enrollment retries and counts attempts. The retry limit and delay are read
 * from EnrollmentSettings each time they are used. After a failure, callers invoke
 * retryEnrollment, which either schedules their retry action on the app coroutine scope or calls
 * their max-retries callback. finishRetry resets the count, cancels a pending job and broadcasts
 * the retry-fail message. A count above zero marks a retry as active.
 */
package enrollment2

import com.google.inject.Inject
import app.accounts.EnrollmentSettings
import app.catalog.provider.CatalogSource
import app.messagebus.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EnrollmentRetryHelper @Inject constructor(
    private val enrollmentSettings: EnrollmentSettings,
    private val appCoroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    private val messageBus: MessageBus
) {
    private var retryJob: Job? = null
    /**
     * Zero means no retry is in progress. Only finishRetry sets it back to zero, and it can also
     * be written from outside.
     */
    var attemptCount: Int = 0

    private val maxRetries: Int
        get() = enrollmentSettings.retries

    private val retryDelaySeconds: Int
        get() = enrollmentSettings.retryDelay

    /**
     * Checked after the increment, so with retries set to 3, calls 1 to 3 schedule a retry and the
     * fourth calls onMaxRetriesReached.
     */
    private val shouldRetry: Boolean
        get() = attemptCount <= maxRetries

    private fun scheduleEnrollmentRetry(delayInSeconds: Int, action: () -> Unit) {
        logger.debug("scheduleEnrollmentRetry called with delay $delayInSeconds seconds")
        // Kept so finishRetry can cancel the job while it is still waiting out the delay.
        retryJob =
            appCoroutineScope.launch(dispatcherProvider.dispatcher()) {
                // Seconds are converted to milliseconds as a Long, so a delay of 5 waits 5000 ms.
                delay(delayInSeconds * 1000L)
                action()
            }
    }

    fun finishRetry() {
        if (isRetryActive) {
            logger.info("Enrollment retry is done after ${attemptCount - 1} attempts.")
            attemptCount = 0

            if (retryJob != null) {
                retryJob?.cancel()
                retryJob = null
            }
        }

        // Sent on every call, whether or not a retry was active.
        messageBus.sendMessage("net.quaritor.mobicontrol.enrollment.RETRY_FAIL")
    }

    fun isRetryConfigured() = maxRetries > 0

    val isRetryActive: Boolean
        get() = attemptCount > 0

    fun retryEnrollment(retryAction: () -> Unit, onMaxRetriesReached: () -> Unit) {
        // With retries at zero or below, nothing is counted or scheduled and neither callback
        // runs.
        if (!isRetryConfigured()) {
            logger.debug("Enrollment Retry is NOT configured")
            return
        }

        attemptCount++
        logger.debug(
            "Enrollment Retry state - Configured: ${isRetryConfigured()}, " +
                "Active: $isRetryActive, Current Attempt: $attemptCount, " +
                "RetryDelaySeconds: $retryDelaySeconds, ShouldRetry: $shouldRetry"
        )

        if (shouldRetry) {
            val delaySeconds = retryDelaySeconds
            scheduleEnrollmentRetry(delaySeconds) { retryAction() }
        } else {
            onMaxRetriesReached()
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(EnrollmentRetryHelper::class.java)
    }
}
