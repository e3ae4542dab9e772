/*
 * Extracts an enrollment token from the JSON additional info of an enrollment failure and wraps it
 * in an AuthToken. Parsing and checks live in the companion object, and process only unwraps the
 * token, which is non-empty by then.
 */
package enrollment9;

import app.auth2.AuthToken;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.Gson;
import errors2.GenericException;
import failures.EnrollmentFailure;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;

public final class EnrollmentTokenHandler implements ResponseHandler<AuthToken> {
    public static final Companion companion = new Companion(null);

    @Override
    public AuthToken process(EnrollmentFailure failure) throws GenericException {
        // Any parse failure propagates as GenericException: a missing info block, no binding, or
        // an empty token.
        String enrollmentToken = companion.parseEnrollmentResponse(failure).getEnrollmentToken();
        // This never fails here, because parseEnrollmentResponse already rejected null.
        Intrinsics.checkNotNull(enrollmentToken);
        return new AuthToken(enrollmentToken);
    }

    private static final class EnrollmentTokenResponse {

        @SerializedName("EnrollmentToken")
        private String enrollmentToken;

        public final String getEnrollmentToken() {
            return this.enrollmentToken;
        }

        public EnrollmentTokenResponse() {
        }
    }

    public static final class Companion {
        /**
         * Reads the additional info as an object with an "EnrollmentToken" key, for example
         * {"EnrollmentToken":"t"}; a null info element or a null binding throws.
         */
        private final EnrollmentTokenResponse parseEnrollmentResponse(EnrollmentFailure failure) throws GenericException {
            JsonElement additionalInfo = failure.getEnrollmentErrorResponse().getAdditionalInfo();
            if (additionalInfo == null) {
                throw new GenericException();
            }
            EnrollmentTokenResponse enrollmentTokenResponse = new Gson().fromJson(additionalInfo, EnrollmentTokenResponse.class);
            if (enrollmentTokenResponse == null) {
                throw new GenericException();
            }
            try {
                // An empty or absent token is rejected, so callers receive only a non-empty value.
                ResponseHandler.requireNonEmpty(enrollmentTokenResponse.getEnrollmentToken());
                return enrollmentTokenResponse;
            } catch (GenericException e) {
                throw e;
            }
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
