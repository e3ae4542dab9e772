/*
 * Package-level handler contract shared by the enrollment failure handlers. It adds two static
 * helpers for reading and checking values from a failure's additional info.
 */
package enrollment9;

import app.auth2.EnrollmentException;
import enrollment7.EnrollmentErrorHandler;
import errors2.GenericException;
import failures.EnrollmentFailure;
import com.google.gson.JsonElement;

interface ResponseHandler<T extends EnrollmentException> extends EnrollmentErrorHandler.ResponseHandler<T> {
    // Returns the additional info of the failure as a non-empty string
    static String extractToken(EnrollmentFailure errorCode) throws GenericException {
        JsonElement additionalInfo = errorCode.getEnrollmentErrorResponse().getAdditionalInfo();
        if (additionalInfo != null) {
            // Expects a JSON primitive; a number such as 42 comes back as "42".
            String token = additionalInfo.getAsString();
            requireNonEmpty(token);
            return token;
        }
        throw new GenericException();
    }

    /**
     * Only null and "" fail; a blank string such as " " passes.
     */
    static void requireNonEmpty(String value) throws GenericException {
        if (value == null || value.isEmpty()) {
            throw new GenericException();
        }
    }
}
