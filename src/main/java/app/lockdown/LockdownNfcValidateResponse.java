package app.lockdown;

/**
 * The server's answer to a kiosk sign-in: its status, and either the signed-in user or the error
 * (both null when the answer could not be read).
 */
public final class LockdownNfcValidateResponse {
    private final int statusCode;
    private final LockdownUserDetails2 userDetails;
    private final ErrorBody errorBody;

    public LockdownNfcValidateResponse(int statusCode, LockdownUserDetails2 userDetails, ErrorBody errorBody) {
        this.statusCode = statusCode;
        this.userDetails = userDetails;
        this.errorBody = errorBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public LockdownUserDetails2 getUserDetails() {
        return userDetails;
    }

    public ErrorBody getErrorBody() {
        return errorBody;
    }
}
