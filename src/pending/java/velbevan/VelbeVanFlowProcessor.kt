package velbevan

import app.auth2.EnrollmentException
import enrollment.model.EnrollmentModel
import enrollment3.ProvisioningCheck
import java.util.concurrent.CancellationException
import javax.inject.Inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class VelbeVanFlowProcessor @Inject constructor(
      private val enrollmentRepository: ProvisioningCheck
    , private val cycleProtectionExceptionHandler: CycleProtectionExceptionHandler) {

    suspend fun process(enrollmentModelBuilder: EnrollmentModel.Builder) : MigrationStatus {
        // The counter is reset only here, not in migrate, so every retry started through handle()
        // counts against the same attempt total for this call.
        cycleProtectionExceptionHandler.resetAttemptCounter()
        return migrate(enrollmentModelBuilder)
    }

    private suspend fun migrate(enrollmentModelBuilder: EnrollmentModel.Builder) : MigrationStatus {
        try {
            val model = enrollmentModelBuilder.build()
            return toStatus(enrollmentRepository.enroll(model))
        } catch (exc: Throwable) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being
            // turned into a MigrationStatus.
            if ( exc is CancellationException) {
                throw exc
            }
            // Any other failure, including one thrown by build(), is mapped to a status rather
            // than thrown.
            return filterExceptionAndChangeStatusAccordingly(exc, enrollmentModelBuilder)
        }
    }

    private suspend fun filterExceptionAndChangeStatusAccordingly(exc: Throwable, enrollmentModelBuilder: EnrollmentModel.Builder): MigrationStatus {
        if (exc is EnrollmentException) {
            return handle(cycleProtectionExceptionHandler.shouldHandleException(exc), exc, enrollmentModelBuilder)
        }
        return MigrationStatus.GENERAL_ERROR
    }

    private suspend fun handle(isExceptionHandled: Boolean, exc: EnrollmentException, enrollmentModelBuilder: EnrollmentModel.Builder): MigrationStatus {
        // Retries recurse through migrate. They stop on success, on a false result, on a
        // non-EnrollmentException, or when the handler declines.
        if (isExceptionHandled.not()) {
            return MigrationStatus.UNHANDLED_ENROLLMENT_EXCEPTION
        }
        // Retry the migration with the builder adjusted by the cycle protection handler
        return migrate(cycleProtectionExceptionHandler.checkCycleProtection(exc, enrollmentModelBuilder))
    }

    companion object {
        /**
         * A false result from enroll is reported as FAILED_TO_CONNECT_TO_DS and logged.
         */
        private fun toStatus(status: Boolean): MigrationStatus {
            return if (status) MigrationStatus.SUCCESS
            else {
                logger.error("failed to connect to DS")
                MigrationStatus.FAILED_TO_CONNECT_TO_DS
            }
        }

        private val logger: Logger = LoggerFactory.getLogger(VelbeVanFlowProcessor::class.java)
    }
}
