/*
 * Runs one enrollment migration for a model builder and maps the outcome to a MigrationResult.
 * process resets the injected handler's attempt counter, then migrate builds and enrolls the
 * model, turning true into SUCCESS and false into FAILED_TO_CONNECT_TO_DS. An EnrollmentException
 * goes to the handler's shouldRetry, and when that is true the builder returned by execute is
 * migrated again, recursively. Other failures become GENERAL_ERROR and coroutine cancellation is
 * rethrown.
 */
package velbevan

import app.auth2.EnrollmentException
import enrollment.model.EnrollmentModel
import enrollment3.TallaZoRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class VelbeVanFlowProcessor @Inject constructor(
      private val enrollmentRepository: TallaZoRepository
    , private val cycleProtectionExceptionHandler: VelbeVanException) {

    /**
     * The reset is done once here rather than in migrate, so the recursive retries below never
     * reset it.
     */
    suspend fun process(enrollmentModelBuilder: EnrollmentModel.Builder) : MigrationResult {
        cycleProtectionExceptionHandler.resetAttemptCounter()
        return migrate(enrollmentModelBuilder)
    }

    private suspend fun migrate(enrollmentModelBuilder: EnrollmentModel.Builder) : MigrationResult {
        try {
            val model = enrollmentModelBuilder.build()
            return toStatus(enrollmentRepository.enroll(model))
        } catch (exc: Throwable) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being
            // turned into a MigrationResult.
            if ( exc is CancellationException) {
                throw exc
            }
            // Failures from build() arrive here as well as failures from enroll.
            return filterExceptionAndChangeStatusAccordingly(exc, enrollmentModelBuilder)
        }
    }

    private suspend fun filterExceptionAndChangeStatusAccordingly(exc: Throwable, enrollmentModelBuilder: EnrollmentModel.Builder): MigrationResult {
        if (exc is EnrollmentException) {
            return handle(cycleProtectionExceptionHandler.shouldRetry(exc), exc, enrollmentModelBuilder)
        }
        return MigrationResult.GENERAL_ERROR
    }

    /**
     * Retrying ends only when enroll returns, a non-enrollment error is thrown, or shouldRetry
     * returns false; an exception from execute is not caught on this path and leaves process.
     */
    private suspend fun handle(isExceptionHandled: Boolean, exc: EnrollmentException, enrollmentModelBuilder: EnrollmentModel.Builder): MigrationResult {
        if (isExceptionHandled.not()) {
            return MigrationResult.UNHANDLED_ENROLLMENT_EXCEPTION
        }
        // Retry the migration with the builder adjusted by the cycle protection handler
        return migrate(cycleProtectionExceptionHandler.execute(exc, enrollmentModelBuilder))
    }

    companion object {
        private fun toStatus(status: Boolean): MigrationResult {
            return if (status) MigrationResult.SUCCESS
            else {
                logger.error("failed to connect to DS")
                MigrationResult.FAILED_TO_CONNECT_TO_DS
            }
        }

        private val logger: Logger = LoggerFactory.getLogger(VelbeVanFlowProcessor::class.java)
    }
}
