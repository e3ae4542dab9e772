package app.attestation6;

import kotlin.coroutines.Continuation;

/**
 * Both methods follow the suspend calling convention. Each returns its result directly, or
 * COROUTINE_SUSPENDED and resumes the continuation later.
 */
public interface AttestationApi {

    /**
     *  Requests a SafetyNet attestation response.
     * @param nonce - The nonce to be used for the requested attestation response.
     * @param apiKey - The API key used for this app for safety net attestation.
     * @return the JWS attestation result, or the suspension marker while it is pending
     */
     Object requestSafetyNetAttestation(String nonce,
                                  String apiKey,
                                  Continuation<? super String> continuation);

     /**
      * Requests a Play Integrity token for the given nonce.
      */
     Object requestIntegrityToken2(String nonce,
                                  Continuation<? super String> continuation);
}
