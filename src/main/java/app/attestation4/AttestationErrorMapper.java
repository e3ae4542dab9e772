/*
 * Maps failures of the attestation request to AttestationResult values, and wraps a successful JWS
 * string as an ATTESTATION_STATEMENT result. The two SyveTro exceptions map to internal errors
 * with fixed error codes. ApiException maps to a Google API error carrying its status code.
 * Timeouts and all other throwables map to internal errors that carry the exception's message.
 */
package app.attestation4;

import static app.attestation.AttestationStatus.ATTESTATION_STATEMENT;
import static app.attestation.AttestationStatus.GOOGLE_API_ERROR;
import static app.attestation.AttestationStatus.INTERNAL_ERROR;

import com.google.android.gms.common.api.ApiException;

import app.attestation.AttestationError;
import app.attestation.AttestationResult;
import exceptions2.SyveTroException;
import exceptions2.SyveTroStateException;

import java.util.concurrent.TimeoutException;

final class AttestationErrorMapper
{
    private AttestationErrorMapper()
    {
    }

    static AttestationResult fromThrowable(Throwable t)
    {
        // The instanceof checks run in order, so a subclass of an earlier type is handled by that
        // earlier branch.
        if (t instanceof SyveTroException)
        {
            return new AttestationResult(INTERNAL_ERROR, AttestationError.ATTESTATION_ERROR_GOOGLE_PLAY_EXCEPTION);
        }
        if (t instanceof SyveTroStateException)
        {
            return new AttestationResult(INTERNAL_ERROR, AttestationError.ATTESTATION_ERROR_API_KEY_MISSING);
        }
        if (t instanceof ApiException)
        {
            return new AttestationResult(GOOGLE_API_ERROR, ((ApiException) t).getStatusCode());
        }
        if (t instanceof TimeoutException)
        {
            return new AttestationResult(INTERNAL_ERROR, "Request timed out: " + t.getMessage());
        }
        // Any throwable that none of the branches above match lands here, with its message
        // appended after the fixed text.
        return new AttestationResult(INTERNAL_ERROR, "Could not get attestation response " + t.getMessage());
    }

    static AttestationResult fromAttestationStatement(String jwsResult)
    {
        return new AttestationResult(ATTESTATION_STATEMENT, jwsResult);
    }
}
