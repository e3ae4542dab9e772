/*
 * Gates startup on the global injector. If it already exists, initialize runs at once. Otherwise,
 * waiting for the injector on the IO dispatcher and the subclass's startSuspending on the main
 * dispatcher run concurrently, and only after both finish is the splash dismissed and initialize
 * run on the main thread. Failures dismiss the splash and are logged.
 */
package app.splash

import app.bootstrap.InjectorCallback
import com.google.inject.Injector
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.uri.Scheduler
import net.quaritor.mobicontrol.InjectorAccess
import org.slf4j.LoggerFactory
import garvanix.LoggingExceptionHandler

/**
 * Controller that waits until injection is finished.
 */
abstract class BaseStartupController protected constructor(
    protected val handler: Scheduler,
    private val dispatcherIo: CoroutineDispatcher,
) : SplashAwaiter {
    protected var cancellable: SplashScreen? = null

    protected abstract suspend fun startSuspending()

    protected abstract fun onInjectorReady()

    protected open fun initialize() {
        log.debug("Starting up")
        // Members are injected before onInjectorReady, so the subclass hook can use them.
        InjectorAccess.getInjector().injectMembers(this)
        installUncaughtHandler()
        onInjectorReady()
    }

    protected open fun cancel() {
        cancellable?.dismiss()
    }

    override fun stop() {
        cancel()
    }

    override suspend fun awaitReady() = coroutineScope {
        if (InjectorAccess.hasInjector()) {
            log.debug("Injector already initialized, starting")
            initialize()
            return@coroutineScope
        }

        log.debug("Initializing UI and Guice")
        try {
            // awaitAll fails as soon as either task throws, so initialize runs only when both
            // tasks completed.
            awaitAll(
                async(dispatcherIo) { awaitInjector() },
                async(Dispatchers.Main) { startSuspending() },
            )

            withContext(Dispatchers.Main) {
                cancel()
                initialize()
            }
        } catch (e: Exception) {
            log.error("Error encountered", e)
            cancel()
            // Other exceptions are swallowed after logging, so awaitReady returns normally without
            // initialize having run; cancellation is rethrown so callers still see it.
            if (e is CancellationException) throw e
        }
    }

    private suspend fun awaitInjector() = suspendCancellableCoroutine { continuation ->
            InjectorAccess.getInjectorAsync(StartupInjectorCallback(continuation))
    }

    private class StartupInjectorCallback(
        private val continuation: CancellableContinuation<Unit>,
    ) : InjectorCallback {
        override fun onInjectorReady(injector: Injector) {
            log.debug("InjectorAsync created")
            // The callback can arrive after the waiting coroutine was cancelled, and resuming is
            // skipped then.
            if (!continuation.isCancelled) {
                continuation.resume(Unit)
            }
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(BaseStartupController::class.java)

        private fun installUncaughtHandler() {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            // Skipping an already installed LoggingExceptionHandler keeps repeated initialize
            // calls from wrapping it around itself; the previous handler becomes its delegate.
            if (handler !is LoggingExceptionHandler) {
                val injector = InjectorAccess.getInjector()
                val delegate = injector.getInstance(LoggingExceptionHandler::class.java)
                delegate.setDelegate(handler)
                Thread.setDefaultUncaughtExceptionHandler(delegate)

                log.debug("Configured custom uncaught exception handler")
            }
        }
    }
}
