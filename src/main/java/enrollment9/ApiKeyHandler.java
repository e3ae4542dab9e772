/*
 * Turns an enrollment failure whose additional info carries attestation data into an
 * AttestationRequest. The JSON is bound with Gson to a private response shape and then checked:
 * the nonce is always required, and the API key only when the Play Integrity flag is not "1". Any
 * missing or empty required part surfaces as GenericException.
 */
package enrollment9;

import app.auth2.AttestationRequest;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.Gson;
import errors2.GenericException;
import failures.EnrollmentFailure;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;

public final class ApiKeyHandler implements ResponseHandler<AttestationRequest> {
    /**
     * Throws GenericException when the failure has no additional info or when Gson binds nothing,
     * for example from a JSON null.
     */
    private final ApiKeyResponse parseApiKeyResponse(EnrollmentFailure errorCode) throws GenericException {
        JsonElement additionalInfo = errorCode.getEnrollmentErrorResponse().getAdditionalInfo();
        if (additionalInfo == null) {
            throw new GenericException();
        }
        ApiKeyResponse apiKeyResponse = new Gson().fromJson(additionalInfo, ApiKeyResponse.class);
        if (apiKeyResponse != null) {
            return apiKeyResponse;
        }
        throw new GenericException();
    }

    @Override
    public AttestationRequest process(EnrollmentFailure errorCode) throws GenericException {
        ApiKeyResponse apiKeyResponse = parseApiKeyResponse(errorCode);
        // Only the exact string "1" counts; "true" or a missing field means unavailable.
        boolean playIntegrityAvailable = Intrinsics.areEqual("1", apiKeyResponse.getPlayIntegrityAvailable());
        // The API key is only required when Play Integrity is not available
        if (!playIntegrityAvailable) {
            ResponseHandler.requireNonEmpty(apiKeyResponse.getApiKey());
        }
        // For example {"Nonce":"n","PlayIntegrityAvailable":"1"} passes and yields a request with
        // a null API key.
        ResponseHandler.requireNonEmpty(apiKeyResponse.getNonce());
        String nonce = apiKeyResponse.getNonce();
        // This cannot fail, since the check above already rejected a null nonce.
        Intrinsics.checkNotNull(nonce);
        return new AttestationRequest(nonce, apiKeyResponse.getApiKey(), playIntegrityAvailable);
    }

    /**
     * Gson binding target whose fields map from PascalCase JSON keys, each read as a string.
     */
    private static final class ApiKeyResponse {

        @SerializedName("ApiKey")
        private String apiKey;

        @SerializedName("Nonce")
        private String nonce;

        @SerializedName("PlayIntegrityAvailable")
        private String playIntegrityAvailable;

        public final String getApiKey() {
            return this.apiKey;
        }

        public final String getNonce() {
            return this.nonce;
        }

        public final String getPlayIntegrityAvailable() {
            return this.playIntegrityAvailable;
        }

        public ApiKeyResponse() {
        }
    }
}
