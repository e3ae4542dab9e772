/*
 * Counts down from a given number of milliseconds in one-second steps on a coroutine, calling
 * onTick with the time left at each step and onFinish once the count ends without being cancelled.
 * start holds a mutex while it cancels any earlier countdown and launches the new one, so
 * concurrent starts run one after another and only the last launched job is kept. stop cancels
 * that job. Failures in the callbacks reach the scope's handler and are logged, and SupervisorJob
 * keeps one failed countdown from cancelling the scope.
 */
package tordaria

import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.slf4j.LoggerFactory

/**
 * A timer, that waits until a certain amount of time has elapsed and
 * then runs a function
 */
class TordaRiaTimer @Inject constructor(dispatcherProvider: CatalogSource)  {

    private var timerJob: kotlinx.coroutines.Job? = null
    /**
     * The context is built from the provider's catalog plus a supervisor job and the logging
     * handler.
     */
    private val scope: CoroutineScope  = CoroutineScope(dispatcherProvider.fallbackCatalog() + SupervisorJob() + ExceptionHandler())
    private val mutex = Mutex()

    suspend fun start(millis: Long,
                      onTick: suspend (millis:Long) -> Unit = { _-> },
                      onFinish: suspend () -> Unit) {
        mutex.lock()
        try {
            timerJob?.cancel()
            LOG.info("Starting timer with $millis")
            timerJob = scope.launch {
                var remaining = millis
                // With millis = 2500, onTick gets 2500, 1500 and 500, remaining becomes -500 and
                // the loop ends. After that come onTick(0) and then onFinish, about three seconds
                // after start.
                while (isActive && remaining >= 0) {
                    LOG.debug("ticking .." + remaining)
                    onTick(remaining)
                    delay(tickIntervalMillis)
                    remaining -= tickIntervalMillis
                }
                // Skips the final tick and onFinish when the job was cancelled while running
                // onTick without suspending.
                if (!isActive) {
                    return@launch
                }
                onTick(0)
                LOG.info("onFinish called.")
                onFinish()
            }

        } finally {
          // The lock is released in finally so a failing cancel or launch cannot leave later
          // starts waiting forever.
          mutex.unlock()
        }

    }


    fun stop() {
        timerJob?.cancel()
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(TordaRiaTimer::class.java)
        private const val tickIntervalMillis = 1000L
    }

    private class ExceptionHandler
        : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LOG.error("Coroutine exception", exception)
        }

    }


}
