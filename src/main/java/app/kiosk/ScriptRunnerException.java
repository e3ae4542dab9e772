package app.kiosk;

/**
 * A script that a kiosk page ran failed; carries the HTTP status and reason the page is answered
 * with.
 */
public class ScriptRunnerException extends Exception {
    private final int statusCode;
    private final String reasonPhrase;

    public ScriptRunnerException(String message, int statusCode, String reason) {
        super(message);
        this.statusCode = statusCode;
        this.reasonPhrase = reason;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
