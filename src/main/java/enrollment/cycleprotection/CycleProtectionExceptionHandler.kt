package enrollment.cycleprotection

import app.auth2.EnrollmentException
import com.google.inject.Inject
import enrollment.model.EnrollmentModel
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import update.pipeline.UpdateRecoveryHandler

/**
 * Class that handles internal enrollment exceptions.
 */
open class CycleProtectionExceptionHandler @Inject constructor(
    private val internalExecutor: UpdateRecoveryHandler
) : UpdateRecoveryHandler {

    private val attemptCounter = ExceptionHandleCounter()

    /**
     * Executes some recovery actions and ensures that execution does not leads to a loop.
     * Execution flow:
     * 1) We check if provided exception reflects internal enrollment exception
     * 2) Check if attempt counter has already registered the provided exception class, and fails if so
     * 3) Increments internal counter to track amount of attempts
     * 4) Do some recovery action.
     */
    override suspend fun execute(e: EnrollmentException, builder: EnrollmentModel.Builder): EnrollmentModel.Builder {
        // Throws IllegalArgumentException for exceptions the delegate would not retry.
        require(shouldRetry(e)) { "Exception is not added as internal enrollment exception." }

        // Any earlier record of the same exception class makes this call fail, so each class gets
        // a single recovery attempt until resetAttemptCounter clears the counter.
        if (attemptCounter.hasOccurred(e::class.java)) {
            logger.warn("Attempt counter exceeded. Returning error to avoid infinite loop")

            throw EnrollmentExceptionWrapper(e)
        }

        // Recorded before delegating, so a recovery that raises the same exception class and comes
        // back here stops at the check above.
        attemptCounter.increment(e::class.java)

        return internalExecutor.execute(e, builder)
    }

    /**
     * Function that allows to reset internal counter.
     */
    fun resetAttemptCounter() = attemptCounter.clear()

    override suspend fun shouldRetry(e: Throwable) = internalExecutor.shouldRetry(e)

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(CycleProtectionExceptionHandler::class.java)
    }
}
