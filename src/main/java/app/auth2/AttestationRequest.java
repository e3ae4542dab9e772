/*
 * Carries the inputs for an attestation step: a nonce, an API key and a flag for whether Play
 * Integrity is used. Only the nonce is checked for null at construction; the API key is stored
 * unchecked and may be null. All three values are fixed once built.
 */
package app.auth2;

import kotlin.jvm.internal.Intrinsics;

public final class AttestationRequest extends EnrollmentException {

    private final String nonce, apiKey;
    private final boolean usePlayIntegrity;

    public AttestationRequest(String nonce, String apiKey, boolean usePlayIntegrity) {
        Intrinsics.checkNotNullParameter(nonce, "nonce");
        this.nonce = nonce;
        this.apiKey = apiKey;
        this.usePlayIntegrity = usePlayIntegrity;
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final String getNonce() {
        return this.nonce;
    }

    public final boolean getUsePlayIntegrity() {
        return this.usePlayIntegrity;
    }
}
