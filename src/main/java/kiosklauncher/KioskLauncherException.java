package kiosklauncher;

/**
 * A kiosk menu item's URL that a launcher took but could not open.
 */
public class KioskLauncherException extends RuntimeException {
    public KioskLauncherException(String message, Throwable cause) {
        super(message, cause);
    }
}
