/*
 * Writes complete HTTP/1.0 responses for a local SSO server to a PrintWriter: a status line, the
 * headers from ResponseHeadersWriter, a blank line, then a body that wraps the message in an H1
 * element. Each public writer picks a fixed status code and reason, and all of them go through
 * writeResponse, which flushes at the end. The error and success writers take their text and, for
 * errors, the status code from an authentication Result, falling back to fixed text when the
 * result or its message is missing.
 */
package obverex;

import idpsso.IdpAuthenticator.Result;

import java.io.PrintWriter;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ObveRexResponseWriter {
    /**
     * Writes every header and the blank line that ends the header block, so the body always starts
     * on the line after it.
     */
    private final ResponseHeadersWriter responseHeaders;
    private static final String INVALID_CONFIG_MESSAGE = "Invalid configuration";
    private static final String APP_NOT_ALLOWED_MESSAGE = "App is not in allowed list";
    private static final String LOCKDOWN_NOT_CONFIGURED_MESSAGE = "Lockdown not configured with IDP SSO";
    private static final String APP_NOT_ALLOWED_REASON = "App not allowed";
    private static final String ORIGIN_NOT_ALLOWED_MESSAGE = "Origin not allowed";
    private static final String MISSING_AUTH_HEADER_MESSAGE = "Wrong or Missing Authorization Header";
    private static final String OK_REASON = "OK";
    private static final String SERVER_WORKING_MESSAGE = "Server working fine";
    private static final String METHOD_NOT_ALLOWED_MESSAGE = "Method not allowed";
    private static final String MALFORMED_TOKEN_MESSAGE = "Malformed token";
    private static final String SERVER_SUCCESS_MESSAGE = "Server respond with success";
    private static final String SERVER_ERROR_MESSAGE = "Server respond with error";
    private static final String AUTH_SUCCESS_MESSAGE = "Auth successful";
    private static final String UNEXPECTED_ERROR_MESSAGE = "Got unexpected error";
    private static final String ERROR_STATUS = "ERROR";
    private static final String UNAUTHORIZED_REQUEST_MESSAGE = "Unauthorized request";
    private static final String UNAUTHORIZED_REASON = "Unauthorized";
    private static final String BAD_REQUEST_REASON = "Bad request";
    private static final String HTTP_VERSION = "HTTP/1.0";
    /**
     * The companion holds no members.
     */
    public static final ObveRexResponseWriter.Companion Companion = new ObveRexResponseWriter.Companion(null);

    private void writeBadRequest(String message, PrintWriter writer) {
        // Shared by the malformed-token and missing-authorization-header writers, which differ
        // only in their message text.
        this.writeResponse(message, writer, 400, "Bad request");
    }

    private void writeResponse(String message, PrintWriter writer, int statusCode, String headerMessage) {
        // Example: status code 405 with reason "Method not allowed" gives "HTTP/1.0 405 Method not
        // allowed".
        writer.println("HTTP/1.0" + " " + statusCode + " " + headerMessage);
        this.responseHeaders.writeHeaders(writer);
        // A null message writes an empty line, so writeOk sends headers with no body.
        writer.println(message != null ? "<H1>" + message + "</H1>\r\n\r\n" : "");
        // Flushing here pushes the response out even while the caller keeps the writer open.
        writer.flush();
    }

    public final void writeAppNotAllowed(PrintWriter writer) {
        // 463 is not a standard HTTP status code.
        this.writeResponse("App is not in allowed list", writer, 463, "App not allowed");
    }

    /**
     * Static helper for callers that leave the result out: when bit 2 of the mask is set, the
     * result is replaced with null, and the marker is ignored.
     */
    public static void writeError$default(ObveRexResponseWriter responseWriter, PrintWriter writer, Result authResult, int mask, Object marker) {
        if ((mask & 2) != 0) {
            authResult = null;
        }

        responseWriter.writeError(writer, authResult);
    }

    public final void writeError(PrintWriter writer, Result authResult) {
        String message;
        // component2 supplies the error text; an empty string becomes "Server respond with error",
        // and a null result or null text gives "Got unexpected error".
        if (authResult != null && (message = authResult.component2()) != null) {
            if (message.length() == 0) {
                message = "Server respond with error";
            }
        } else {
            message = "Got unexpected error";
        }

        int statusCode;
        // The status code is taken from the result even when its text is null; only a null result
        // gives 500. Example: a result with null text and status 401 gives "401 ERROR" with body
        // "Got unexpected error".
        if (authResult != null) {
            statusCode = authResult.component3();
        } else {
            statusCode = 500;
        }

        this.writeResponse(message, writer, statusCode, "ERROR");
    }

    public final void writeInvalidConfiguration(PrintWriter writer) {
        // Uses 401 with "Invalid configuration" as both the reason and the body text.
        this.writeResponse("Invalid configuration", writer, 401, "Invalid configuration");
    }

    public final void writeLockdownNotConfigured(PrintWriter writer) {
        // Uses 412 with the same text as both the reason and the body.
        this.writeResponse("Lockdown not configured with IDP SSO", writer, 412, "Lockdown not configured with IDP SSO");
    }

    public final void writeMalformedToken(PrintWriter writer) {
        this.writeBadRequest("Malformed token", writer);
    }

    public final void writeMethodNotAllowed(PrintWriter writer) {
        this.writeResponse("Method not allowed", writer, 405, "Method not allowed");
    }

    public final void writeMissingAuthorizationHeader(PrintWriter writer) {
        this.writeBadRequest("Wrong or Missing Authorization Header", writer);
    }

    public final void writeOk(PrintWriter writer) {
        this.writeResponse(null, writer, 200, "OK");
    }

    public final void writeOriginNotAllowed(PrintWriter writer) {
        // 462 is not a standard HTTP status code.
        this.writeResponse("Origin not allowed", writer, 462, "Origin not allowed");
    }

    public final void writeServerWorking(PrintWriter writer) {
        // Same status line as writeOk, but with a body.
        this.writeResponse("Server working fine", writer, 200, "OK");
    }

    /**
     * Same default rule as the error helper: bit 2 of the mask means no result was passed in, so
     * null is used.
     */
    public static void writeSuccess$default(ObveRexResponseWriter responseWriter, PrintWriter writer, Result authResult, int mask, Object marker) {
        if ((mask & 2) != 0) {
            authResult = null;
        }

        responseWriter.writeSuccess(writer, authResult);
    }

    public final void writeSuccess(PrintWriter writer, Result authResult) {
        String message;
        // component1 supplies the success text; an empty string becomes "Server respond with
        // success", and a null result or null text gives "Auth successful". The status is always
        // 200.
        if (authResult != null && (message = authResult.component1()) != null) {
            if (message.length() == 0) {
                message = "Server respond with success";
            }
        } else {
            message = "Auth successful";
        }

        this.writeResponse(message, writer, 200, "OK");
    }

    public final void writeUnauthorized(PrintWriter writer) {
        this.writeResponse("Unauthorized request", writer, 401, "Unauthorized");
    }

    public ObveRexResponseWriter(ResponseHeadersWriter responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
