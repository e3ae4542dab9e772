/*
 * Turns an EnrollmentFailure into an EnrollmentException by looking up a handler for the server's
 * error code in an injected map. A null code or an unmatched code yields an
 * UnknownEnrollmentException that carries the additional info as JSON text, or a placeholder
 * message when that info is null. Otherwise the matching handler's result is returned, and any
 * GenericException it throws propagates to the caller.
 */
package enrollment7;

import app.auth2.EnrollmentException;
import app.auth2.UnknownEnrollmentException;
import app.provisioning.model.ErrorResponse;
import errors2.GenericException;
import failures.EnrollmentFailure;
import com.google.gson.JsonElement;

import java.util.Map;

import javax.inject.Inject;

/**
 * Maps server error responses to enrollment exceptions.
 */
public class EnrollmentErrorHandler {

    private final Map<String, ResponseHandler<? extends EnrollmentException>> handlers;

    @Inject
    EnrollmentErrorHandler(final Map<String, ResponseHandler<? extends EnrollmentException>> handlers) {
        this.handlers = handlers;
    }

    public EnrollmentException handle(final EnrollmentFailure enrollmentFailure) throws GenericException {
        final ErrorResponse errorResponse = enrollmentFailure.getEnrollmentErrorResponse();
        final String errorCode = errorResponse.getErrorCode();

        if (errorCode == null) {
            final JsonElement info = errorResponse.getAdditionalInfo();

            // The exception's code is null here, while the unmatched-handler case below keeps the
            // server's code.
            return new UnknownEnrollmentException(null, info != null ? info.toString() : "AdditionalInfo info is null");
        }

        final ResponseHandler<? extends EnrollmentException> handler = handlers.get(errorCode);

        if (handler == null) {
            final JsonElement info = errorResponse.getAdditionalInfo();

            return new UnknownEnrollmentException(errorCode, info != null ? info.toString() : "AdditionalInfo info is null");
        }

        return handler.process(enrollmentFailure);
    }

    public interface ResponseHandler<T extends EnrollmentException> {
        T process(EnrollmentFailure enrollmentFailure) throws GenericException;
    }
}
