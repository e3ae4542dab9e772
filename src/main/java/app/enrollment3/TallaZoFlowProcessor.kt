/*
 * Runs a multi-step device enrollment against TallaZoRepository and publishes each stage as an
 * EnrollmentStatus on the reporter's flow. Public start methods replace the shared modelBuilder,
 * clear earlier enrollment data, reset the attempt counter on the CycleProtectionExceptionHandler
 * and then submit the built model. Continue methods add a field to the same builder and submit
 * again. Repository work runs inside withContext on the context from
 * dispatcherProvider.unavailableCatalog(). An EnrollmentException goes to the handler, which
 * either resubmits an edited builder or leaves the flow waiting for caller input; other failures
 * are reported as errors, and cancellation is always rethrown.
 */
package app.enrollment3

import app.auth2.EnrollmentException
import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import enrollment.cycleprotection.CycleProtectionExceptionHandler
import enrollment3.TallaZoRepository
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import enrollment.model.EnrollmentModel
import org.slf4j.LoggerFactory
import enrollment.status.EnrollmentStatus
import kotlinx.coroutines.flow.Flow

class TallaZoFlowProcessor @Inject constructor(
    private val enrollmentRepository: TallaZoRepository,
    private val enrollmentInternalFlowProcessor: CycleProtectionExceptionHandler,
    private val dispatcherProvider: CatalogSource
) {

    /**
     * Each start method begins a new builder. The continue and retry methods build from whatever
     * the last start and earlier continue calls set on it.
     */
    private var modelBuilder = EnrollmentModel.builder()

    /**
     * Owns the flow returned by getStatusFlow; the enrollment paths below publish their progress,
     * results and errors only through this reporter.
     */
    private val enrollmentStatusReporter = EnrollmentStatusReporter()

    /**
     * Submits a raw connection configuration instead of a built model. A false result and any
     * non-cancellation exception both report status code 5, so the status alone cannot tell them
     * apart. Unlike the model path, there is no retry through the handler.
     */
    private suspend fun enrollInternally(connectionConfiguration: String) {
        enrollmentStatusReporter.reportInProgress()

        withContext(dispatcherProvider.unavailableCatalog()) {
            try {
                val result = enrollmentRepository.enrollWithConnectionConfiguration(connectionConfiguration)
                if (result) {
                    enrollmentStatusReporter.reportSuccess()
                } else {
                    enrollmentStatusReporter.reportFailedWithStatusCode(5)
                }
            } catch (e: CancellationException) {
                logger.debug("Coroutine get cancelled", e)
                throw e
            } catch (e: Throwable) {
                logger.warn("Enrollment with connection configuration failed", e)
                enrollmentStatusReporter.reportFailedWithStatusCode(5)
            }
        }
    }

    /**
     * Builds from the parameter, not the field, because a retry passes in the handler's edited
     * builder. A false result is reported through applyEnrollmentResult as a plain failure without
     * a status code.
     */
    private suspend fun enrollInternallyWithModel(modelBuilder: EnrollmentModel.Builder) {
        enrollmentStatusReporter.reportInProgress()
        val model = modelBuilder.build()

        withContext(dispatcherProvider.unavailableCatalog()) {
            try {
                val result = enrollmentRepository.enroll(model)
                applyEnrollmentResult(result)
            } catch (e: CancellationException) {
                logger.debug("Coroutine was cancelled", e)
                throw e
            } catch (e: Throwable) {
                // May call back into this method through a handler retry, so a single submission
                // can become a chain of nested attempts.
                filterExceptionAndChangeStatusAccordingly(e)
            }
        }
    }

    /**
     * Retries continue only while shouldRetry returns true for each new EnrollmentException. When
     * it returns false, the status stays as reportEnrollmentException left it until a continue or
     * retry call arrives.
     */
    private suspend fun filterExceptionAndChangeStatusAccordingly(exception: Throwable) {
        if (exception is EnrollmentException) {
            enrollmentStatusReporter.reportEnrollmentException(exception)

            val retry = enrollmentInternalFlowProcessor.shouldRetry(exception)

            if (retry) {
                try {
                    val editedModelBuilder =
                        enrollmentInternalFlowProcessor.execute(exception, modelBuilder)
                    enrollInternallyWithModel(editedModelBuilder)
                } catch (e: CancellationException) {
                    logger.debug("Coroutine was cancelled", e)
                    throw e
                } catch (e: Throwable) {
                    // A failure in execute or in the nested attempt ends here and is not rethrown
                    // to the caller.
                    enrollmentStatusReporter.resolveError(e)
                }
            } else {
                logger.info("We are waiting for input from client.")
            }
        } else {
            enrollmentStatusReporter.reportError(exception)
        }
    }

    private suspend fun enrollInternallyAfterPrepare(configuration: String) {
        // Resets the handler's attempt counter so that each public entry point starts counting
        // attempts from zero before it submits.
        enrollmentInternalFlowProcessor.resetAttemptCounter()
        enrollInternally(configuration)
    }

    private suspend fun enrollInternallyWithModelAfterPrepare(
        modelBuilder: EnrollmentModel.Builder
    ) {
        enrollmentInternalFlowProcessor.resetAttemptCounter()
        enrollInternallyWithModel(modelBuilder)
    }

    private fun applyEnrollmentResult(result: Boolean) {
        if (result) {
            enrollmentStatusReporter.reportSuccess()
        } else {
            enrollmentStatusReporter.reportFailed()
        }
    }

    suspend fun startEnrollWithDefaultRuleTag(url: URL) {
        // A fresh builder keeps fields set by an earlier flow, such as a PIN or an auth token, out
        // of the new request.
        modelBuilder = EnrollmentModel.builder()
        modelBuilder.setUrl(url)

        logger.info("Start enrollment with default rule tag on server side for the {}.", url)
        withContext(dispatcherProvider.unavailableCatalog()) {
            // Clears earlier enrollment state before submitting; the Boolean result is ignored
            // here, unlike in cleanEnrollmentData.
            enrollmentRepository.disconnectAndCleanEnrollmentData()
            enrollInternallyWithModelAfterPrepare(modelBuilder)
        }
    }

    suspend fun startEnrollWithEnrollmentPin(url: URL, enrollmentPin: String) {
        modelBuilder = EnrollmentModel.builder()
        modelBuilder
            .setUrl(url)
            .setEnrollmentPin(enrollmentPin)

        logger.info("Start enrollment with enrollment pin (is empty = {}) for the {}.",
            enrollmentPin.isEmpty(), url)
        withContext(dispatcherProvider.unavailableCatalog()) {
            enrollmentRepository.disconnectAndCleanEnrollmentData()
            enrollInternallyWithModelAfterPrepare(modelBuilder)
        }
    }

    /**
     * Returns the repository's result directly and leaves both the builder and the reported status
     * unchanged.
     */
    suspend fun cleanEnrollmentData(): Boolean {
        return withContext(dispatcherProvider.unavailableCatalog()) {
            enrollmentRepository.disconnectAndCleanEnrollmentData()
        }
    }

    suspend fun continueEnrollmentWithAuthToken(authToken: String) {
        // Mutates the existing builder without clearing repository data, so the URL and other
        // fields from the last start method are sent again along with the token.
        modelBuilder.setAuthToken(authToken)

        logger.info("Continue enrollment with authentication token (is empty = {}).",
            authToken.isEmpty())

        withContext(dispatcherProvider.unavailableCatalog()) {
            enrollInternallyWithModelAfterPrepare(modelBuilder)
        }
    }

    suspend fun continueEnrollmentWithTermsAndConditionsUrl(termsAndConditionsUrl: String) {
        modelBuilder.setTermsAndConditionsAcceptedByUser(termsAndConditionsUrl)

        logger.info("Continue enrollment with terms and conditions url {}.", termsAndConditionsUrl)

        withContext(dispatcherProvider.unavailableCatalog()) {
            enrollInternallyWithModelAfterPrepare(modelBuilder)
        }
    }

    /**
     * The reset state is the plain failed status, the same one a false enrollment result produces.
     */
    fun resetEnrollmentStatus() {
        enrollmentStatusReporter.reportFailed()
    }

    fun getStatusFlow(): Flow<EnrollmentStatus<*>> {
        return enrollmentStatusReporter.statusFlow
    }


    /**
     * Keeps the accumulated builder but clears repository data first, so the submission starts
     * from a disconnected state.
     */
    suspend fun retryEnrollmentWithCleanState() {
        logger.info("Retry enrollment with current information {}", modelBuilder)

        withContext(dispatcherProvider.unavailableCatalog()) {
            enrollmentRepository.disconnectAndCleanEnrollmentData()
            enrollInternallyWithModelAfterPrepare(modelBuilder)
        }
    }


    suspend fun retryEnrollmentWithCurrentState() {
        withContext(dispatcherProvider.unavailableCatalog()) {
            logger.info("Retry enrollment with current information {}", modelBuilder)
            // A device that is not yet configured gets a full model submission. Any value other
            // than false takes the post-enroll connection branch instead.
            val inProgress = enrollmentRepository.isDeviceConfigured()
            if (inProgress == false) {
                enrollInternallyWithModelAfterPrepare(modelBuilder)
            } else {
                // In-progress is reported before the blocking connect call so that observers see
                // activity while it runs.
                enrollmentStatusReporter.reportInProgress()
                val result = enrollmentRepository.connectToDsOnPostEnroll()
                try {
                    // Only reporting the result is guarded; an exception from connectToDsOnPostEnroll
                    // reaches the caller.
                    applyEnrollmentResult(result)
                } catch (e: Throwable) {
                    enrollmentStatusReporter.reportError(e)
                }
            }
        }
    }

    /**
     * Same sequence as the other start methods, with the rule id as the distinguishing field.
     */
    suspend fun startEnrollWithAddDeviceRuleId(url: URL, ruleId: Int) {
        modelBuilder = EnrollmentModel.builder()
        modelBuilder
            .setUrl(url)
            .setAddDeviceRuleId(ruleId)

        logger.info("Start enrollment with {} rule id for the {}.", ruleId, url)
        withContext(dispatcherProvider.unavailableCatalog()) {
            enrollmentRepository.disconnectAndCleanEnrollmentData()
            enrollInternallyWithModelAfterPrepare(modelBuilder)
        }
    }

    /**
     * Same sequence as the other start methods, with the rule tag as the distinguishing field.
     */
    suspend fun startEnrollWithAddDeviceRuleTag(url: URL, ruleTag: String) {
        modelBuilder = EnrollmentModel.builder()
        modelBuilder
            .setUrl(url)
            .setAddDeviceRuleTag(ruleTag)

        logger.info("Start enrollment with {} rule tag for the {}.", ruleTag, url)
        withContext(dispatcherProvider.unavailableCatalog()) {
            enrollmentRepository.disconnectAndCleanEnrollmentData()
            enrollInternallyWithModelAfterPrepare(modelBuilder)
        }
    }

    /**
     * Leaves modelBuilder untouched, so a later continue or retry call submits whatever builder
     * the previous start method created.
     */
    suspend fun startEnrollWithConnectionConfiguration(connectionConfiguration: String) {
        logger.info("Start enrollment with connection configuration")
        withContext(dispatcherProvider.unavailableCatalog()) {
            enrollmentRepository.disconnectAndCleanEnrollmentData()
            enrollInternallyAfterPrepare(connectionConfiguration)
        }
    }


    /**
     * A single logger is shared by all instances of this class.
     */
    companion object {
        private val logger =
            LoggerFactory.getLogger(TallaZoFlowProcessor::class.java)
    }
}
