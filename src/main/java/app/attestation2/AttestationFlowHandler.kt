/*
 * Checks that the incoming request is an AttestationRequest, runs the inherited attest step on it
 * and returns the builder unchanged. One result is treated as fatal: an INTERNAL_ERROR whose
 * message matches the Google Play error code.
 */
package app.attestation2

import app.attestation.AttestationError
import app.attestation.AttestationResult
import app.attestation.AttestationStatus
import app.auth2.AttestationRequest
import app.auth2.EnrollmentException
import app.enrollment.EnrollmentController
import com.google.inject.Inject
import enrollment.model.EnrollmentModel.Builder
import fetch.error.FetchException

/**
 * Runs attestation for an [AttestationRequest].
 *
 * Fails with [FetchException] when the attestation result is an internal Google Play error.
 */
class AttestationFlowHandler @Inject constructor(
    attestationRepository: EnrollmentController,
) : AttestationHandler2(attestationRepository) {
    @Throws(FetchException::class)
    override suspend fun execute(request: EnrollmentException, builder: Builder): Builder {
        // Any other EnrollmentException subtype fails here with IllegalArgumentException, naming
        // both the actual and the expected class.
        require(request is AttestationRequest) {
            "Wrong type: ${request::class.java.canonicalName}, when expected: ${AttestationRequest::class.java.canonicalName}"
        }
        val result = attest(request)
        // Only that exact status and message pair raises. Other statuses, and internal errors with
        // any other message, let the builder pass through.
        if (isInternalError(result)) throw FetchException()
        return builder
    }

    companion object {

        private fun isInternalError(result: AttestationResult): Boolean {
            // The error code is compared by its string form against the result message, so the
            // message must hold the code and nothing else.
            return result.status == AttestationStatus.INTERNAL_ERROR &&
                AttestationError.ATTESTATION_ERROR_GOOGLE_PLAY_EXCEPTION.code.toString() == result.message
        }
    }
}
