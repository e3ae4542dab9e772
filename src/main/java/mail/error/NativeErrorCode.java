/*
 * Maps native mail error integers, -1 for success and 0 through 18 for failures, to enum constants
 * with readable descriptions. When the enum class initialises, a static block fills a lookup map
 * from each constant's number, and fromInt reads that map.
 */
package mail.error;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum NativeErrorCode {
    NO_ERROR(-1, "Success"),

    UNSPECIFIED_EXCEPTION(0, "Unknown Error"),

    IOERROR(1, "Connection or I/O errors"),

    TLS_REQUIRED(2, "The configuration requested TLS but the server did not support it"),

    AUTH_REQUIRED(3, "Authentication is required but the server did not support it"),

    GENERAL_SECURITY(4, "General security failures"),

    AUTHENTICATION_FAILED(5, "Authentication failed"),

    DUPLICATE_ACCOUNT(6, "Attempt to create duplicate account"),

    SECURITY_POLICIES_REQUIRED(7, "Required security policies reported - advisory only"),

    SECURITY_POLICIES_UNSUPPORTED(8, "Required security policies not supported"),

    PROTOCOL_VERSION_UNSUPPORTED(9, "The protocol (or protocol version) isn't supported"),

    CERTIFICATE_VALIDATION_ERROR(10, "The server's SSL certificate couldn't be validated"),

    AUTODISCOVER_AUTHENTICATION_FAILED(11, "Authentication failed during autodiscover"),

    AUTODISCOVER_AUTHENTICATION_RESULT(12, "Autodiscover completed with a result (non-error)"),

    AUTHENTICATION_FAILED_OR_SERVER_ERROR(13, "Ambiguous failure; server error or bad credentials"),

    ACCESS_DENIED(14, "The server refused access"),

    ATTACHMENT_NOT_FOUND(15, "Attachment not found"),

    CLIENT_CERTIFICATE_REQUIRED(16, "A client SSL certificate is required for connections to the server"),

    CLIENT_CERTIFICATE_ERROR(17, "The client SSL certificate specified is invalid"),

    FOLDER_SYNC_ERROR(18, "Mailbox folder sync error");

    /**
     * Keyed by nativeError. The static block runs after all constants exist, so each one is
     * present before fromInt can be called.
     */
    private static final Map<Integer, NativeErrorCode> ERROR_CODE_MAP = new ConcurrentHashMap<>();

    static {
        for (NativeErrorCode fromInt : NativeErrorCode.values()) {
            // If two constants shared a number, only the later one would stay in the map.
            ERROR_CODE_MAP.put(fromInt.getNativeError(), fromInt);
        }
    }

    private final int nativeError;
    private final String description;

    NativeErrorCode(int nativeError, String description) {
        this.nativeError = nativeError;
        this.description = description;
    }

    /**
     * Returns null for any number not listed; for example, fromInt(19) and fromInt(-2) give null,
     * while fromInt(5) gives AUTHENTICATION_FAILED.
     */
    public static NativeErrorCode fromInt(int state) {
        return ERROR_CODE_MAP.get(state);
    }

    public String getDescription() {
        return description;
    }

    public int getNativeError() {
        return nativeError;
    }
}
