package app.lockdown;

/**
 * The error that the server's kiosk sign-in (NFC tag, PIN) answers with: its reference error code,
 * the attempts left before the configured action, and the PIN length (-1 where it sent none).
 */
public final class ErrorBody {
    private final int errorCode;
    private final int remainingAttempts;
    private final int pinLength;

    public ErrorBody(int errorCode, int remainingAttempts, int pinLength) {
        this.errorCode = errorCode;
        this.remainingAttempts = remainingAttempts;
        this.pinLength = pinLength;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getRemainingAttempts() {
        return remainingAttempts;
    }

    public int getPinLength() {
        return pinLength;
    }
}
