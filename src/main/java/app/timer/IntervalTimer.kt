/*
 * Runs a repeating callback on a coroutine: after the initial timeout it reports the milliseconds
 * since the last start, then repeats at the recurrence interval until cancelled. The public start,
 * restart and stop methods are synchronized and share the job and start-time fields, and each
 * start cancels any running job first, so the timer owns at most one loop at a time.
 */
package app.timer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import app.catalog.provider.CatalogSource

class IntervalTimer(
    private val coroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    private val timerCallback: (Long) -> Unit,
    private val initialTimeoutInMillis: Long,
    private val recurrenceTimeoutInMillis: Long?
) {

    private var startTime: Long = 0L
    private var job: Job? = null

    @Synchronized
    fun restart() {
        logger.debug("Restarting the Timer")
        cancelInternal()
        startInternal()
    }

    @Synchronized
    fun start() {
        logger.debug("Starting the Timer, initialTimeoutInMillis: {}, recurrenceTimeoutInMillis: {}", initialTimeoutInMillis, recurrenceTimeoutInMillis)
        startInternal()
    }

    @Synchronized
    fun stop() {
        logger.debug("Stopping the Timer")
        cancelInternal()
    }

    private fun startInternal() {
        cancelInternal()
        // For example, with timeouts of 1000 and 500 ms, the callbacks receive about 1000, 1500,
        // 2000 and so on, all measured from this moment.
        startTime = System.currentTimeMillis()
        job = coroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
            delay(initialTimeoutInMillis)
            // Reports the time elapsed since start; without a recurrence timeout the initial one is reused
            while (isActive) {
                val elapsed = System.currentTimeMillis() - startTime
                // The callback runs on the launched coroutine, outside the synchronized lock.
                timerCallback.invoke(elapsed)
                delay(recurrenceTimeoutInMillis ?: initialTimeoutInMillis)
            }
        }
    }

    private fun cancelInternal() {
        job?.cancel()
        job = null
    }

    companion object {
        private val logger = LoggerFactory.getLogger(IntervalTimer::class.java)
    }
}
