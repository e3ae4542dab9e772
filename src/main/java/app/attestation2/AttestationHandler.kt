/*
 * Applies the same type check and inherited attest call as AttestationFlowHandler, but ignores the
 * returned result. Only an exception thrown inside attest stops the flow here.
 */
package app.attestation2

import app.auth2.AttestationRequest
import app.auth2.EnrollmentException
import app.enrollment.EnrollmentController
import com.google.inject.Inject
import enrollment.model.EnrollmentModel.Builder

/**
 * Runs attestation for an [AttestationRequest] and continues with the unchanged builder.
 */
class AttestationHandler @Inject constructor(
    attestationRepository: EnrollmentController,
) : AttestationHandler2(attestationRepository) {

    override suspend fun execute(request: EnrollmentException, builder: Builder): Builder {
        // Wrong request types fail with IllegalArgumentException before attest runs.
        require(request is AttestationRequest) {
            "Wrong type: ${request::class.java.canonicalName}, when expected: ${AttestationRequest::class.java.canonicalName}"
        }
        attest(request)
        return builder
    }
}
