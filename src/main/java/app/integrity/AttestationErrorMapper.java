/*
 * Turns a failed Play Integrity attestation result into a MobiControlException carrying a readable
 * message; it returns the exception rather than throwing it. Only the GOOGLE_API_ERROR status
 * treats the result message as an error code. That code is looked up in a fixed table of names,
 * and codes not in the table get a fallback text. The class is a stateless singleton reached
 * through instance.
 */
package app.integrity;

import java.util.Map;

import net.quaritor.mobicontrol.MobiControlException;

import app.attestation.AttestationResult;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AttestationErrorMapper {
    public static final AttestationErrorMapper instance = new AttestationErrorMapper();
    private static final String ATTESTATION_FAILED_PREFIX = "Could not complete play integrity attestation:";
    private static final String UNKNOWN_ERROR_TEXT = "unknown error code";
    private static final Map<String, String> ERROR_CODE_MESSAGES = MapsKt.mapOf(TuplesKt.to("0", "NoError"), TuplesKt.to("-1", "ApiNotAvailable"), TuplesKt.to("-2", "PlayStoreNotFound"), TuplesKt.to("-3", "NetworkError"), TuplesKt.to("-4", "PlayStoreAccountNotFound"), TuplesKt.to("-5", "AppNotInstalled"), TuplesKt.to("-6", "PlayServicesNotFound"), TuplesKt.to("-7", "AppUidMismatch"), TuplesKt.to("-8", "TooManyRequests"), TuplesKt.to("-9", "CannotBindToService"), TuplesKt.to("-10", "GoogleServerUnavailable"), TuplesKt.to("-11", "NonceTooShort"), TuplesKt.to("-12", "NonceTooLong"), TuplesKt.to("-13", "NonceIsNotBase64"), TuplesKt.to("-14", "PlayStoreVersionOutdated"), TuplesKt.to("-15", "PlayServicesVersionOutdated"), TuplesKt.to("-16", "CloudProjectNumberIsInvalid"), TuplesKt.to("-17", "ClientTransientError"), TuplesKt.to("-100", "InternalError"));

    private AttestationErrorMapper() {
    }

    /**
     * Lookup is by exact string, so "-3" gives "NetworkError", while " -3" or "-03" gives the
     * unknown-code text.
     */
    private String describeErrorCode(final String rawCode) {
        final var description = ERROR_CODE_MESSAGES.get(rawCode);
        return description == null ? UNKNOWN_ERROR_TEXT : description;
    }

    public MobiControlException toException(final AttestationResult response) {
        switch (response.getStatus()) {
            // For Google API errors the message holds the numeric code as a string. The exception
            // text is the prefix, status, raw code and code name joined by single spaces, for
            // example "... GOOGLE_API_ERROR -3 NetworkError".
            case GOOGLE_API_ERROR:
                final var status = response.getStatus();
                final var data = response.getMessage();
                final var codeDescription = describeErrorCode(response.getMessage());
                final var exceptionMessage = ATTESTATION_FAILED_PREFIX + " " + status + " " + data + " " + codeDescription;

                return new MobiControlException(exceptionMessage);

            // Any other status keeps its message as is, with no code lookup.
            default:
                return new MobiControlException(ATTESTATION_FAILED_PREFIX + " " + response.getStatus() + " " + response.getMessage());
        }
    }
}
