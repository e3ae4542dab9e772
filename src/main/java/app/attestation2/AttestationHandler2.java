/*
 * Hands an attestation request to the injected EnrollmentController and returns what its enroll
 * call returns, in the Kotlin continuation calling convention. The class is abstract and
 * implements UpdateProcessor, so concrete subclasses supply the processor side.
 */
package app.attestation2;

import com.google.inject.Inject;

import app.attestation.AttestationResult;
import app.auth2.AttestationRequest;
import app.enrollment.EnrollmentController;
import update.pipeline.UpdateProcessor;
import kotlin.coroutines.Continuation;

public abstract class AttestationHandler2 
implements UpdateProcessor {

    private final EnrollmentController attestationRepository;

    @Inject
    public AttestationHandler2(EnrollmentController attestationRepository) {
        this.attestationRepository = attestationRepository;
    }

    public final Object attest(AttestationRequest attestationRequest,
        Continuation<? super AttestationResult> continuation) {
        // The request's play-integrity flag is passed to setAutoRetry before enroll runs, so the
        // setting is in place for this enrollment; the controller instance is shared across calls,
        // so the flag from the most recent request stays set afterwards.
        attestationRepository.setAutoRetry(
            attestationRequest.getUsePlayIntegrity());
        return attestationRepository.enroll(
            attestationRequest.getNonce(),
            attestationRequest.getApiKey(),
            continuation);
    }
}
