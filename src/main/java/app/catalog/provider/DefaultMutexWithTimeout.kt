package app.catalog.provider

import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Default [TimedMutex] implementation. This can be used to lock mutex with a predefined timeout.
 * It is suitable for situations where we need to keep mutex held for a specific time.
 * @see acquire
 * @see tryAcquire
 * @see unlock
 */
class DefaultMutexWithTimeout(
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    private val mutex: Mutex = Mutex(),
) : TimedMutex {

    /**
     * Injection entry point that always gives each instance its own new Mutex; the primary
     * constructor also accepts a supplied one.
     */
    @Inject
    constructor(appScope: CoroutineScope, dispatcherProvider: CatalogSource) : this(appScope, dispatcherProvider, Mutex())

    /**
     * Volatile so the job reference written under the monitor is seen by every thread.
     */
    @Volatile
    private var job: Job? = null

    companion object {
        private val log: Logger = LoggerFactory.getLogger(DefaultMutexWithTimeout::class.java)
    }

    /**
     * Synchronized so replacing the timer cannot interleave with acquire or unlock swapping or
     * clearing the same job.
     */
    @Synchronized
    private fun startUnlockingJob(timeoutMillis: Long) {
        log.debug("Starting unlocking job...")
        // Cancels any earlier timer so its delay cannot release the lock taken by this newer
        // acquisition.
        job?.cancel(CancellationException("New lock operation starting"))
        job = appScope.launch(dispatcherProvider.unavailableCatalog()) {
            log.debug("Started unlocking job with timeout: {} ms", timeoutMillis)
            delay(timeoutMillis)

            // Mutex.unlock throws IllegalStateException when not locked. The catch covers an
            // unlock that happens between this check and the call.
            if (mutex.isLocked) {
                try {
                    mutex.unlock()
                    log.debug("Mutex's lock is unlocked")
                } catch (e: IllegalStateException) {
                    log.warn("Failed to unlock Mutex's lock", e)
                }
            } else {
                log.debug("Mutex's lock wasn't locked")
            }
        }
    }

    /**
     * This function can be used to cancel timer-based unlocking job to release [Mutex].
     * In this case [Mutex] can be unlocked futurely by calling [unlock] method.
     */
    @Synchronized
    override fun acquire() {
        // Only the timer is stopped; the lock stays held until unlock is called.
        job?.cancel(CancellationException("Intentionally cancelled"))
        log.debug("Timeout job after cancellation isActive = {}", job?.isActive)
        // Resetting job value
        job = null
    }

    /**
     * This function can be used to acquire [Mutex]'s lock with a predefined timeout in
     * which the [unlock] method should be called. It the [unlock] method doesn't get called in
     * specified timeout, the lock will be unlocked.
     *
     * For an invalid timeout value no exception is thrown; an error is logged and the lock
     * is not acquired.
     *
     * @param timeoutMillis time to hold Mutex's lock
     * @return `true` if Mutex's lock was acquired by the caller; `false` if there are simultaneous
     * attempt to acquire Mutex's lock
     */
    override fun tryAcquire(timeoutMillis: Long): Boolean {
        // Zero or negative timeouts return false without touching the mutex, unlike the suspending
        // variant, which throws.
        if (timeoutMillis <= 0) {
            log.error("Invalid timeout value provided: $timeoutMillis")
            return false
        }

        // Non-suspending; fails at once if the lock is held, and the timer starts only on success.
        if (mutex.tryLock()) {
            log.debug("Mutex's lock acquired")
            startUnlockingJob(timeoutMillis)
            return true
        }
        log.warn("Mutex already locked by another caller.")
        return false
    }

    /**
     * Suspends until [Mutex]'s lock is acquired and then starts the timer-based unlocking job.
     *
     * @throws IllegalArgumentException if provided timeout is not positive
     */
    @Throws(IllegalArgumentException::class)
    override suspend fun acquireSuspending(timeoutMillis: Long) {
        // Checked before locking, so a bad timeout never leaves the mutex held.
        require(timeoutMillis > 0) { "Invalid timeout value provided: $timeoutMillis" }
        // Waiting for the lock has no time limit; the timeout only bounds how long it is held.
        mutex.lock()
        log.debug("Mutex's lock acquired")
        startUnlockingJob(timeoutMillis)
    }

    /**
     * This function can be used to unlock [Mutex]'s lock and cancel timer-based unlocking job in
     * case it wasn't been canceled with [acquire].
     */
    @Synchronized
    override fun unlock() {
        log.debug("Unlocking starting")
        // Cancelled first so the timer cannot unlock a second time after this call.
        job?.cancel(CancellationException("Another unlocking request"))
        job = null
        if (mutex.isLocked) {
            try {
                mutex.unlock()
                log.debug("Mutex's lock is unlocked")
            } catch (e: IllegalStateException) {
                log.warn("Failed to unlock Mutex's lock", e)
            }
        } else {
            log.warn("Mutex's lock wasn't locked")
        }
        log.debug("Unlocking finished")
    }
}
