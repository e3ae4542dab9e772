package net.quaritor.mobicontrol.shield.activation;

/**
 * The antivirus licence could not be fetched or activated.
 */
public class LicenseActivationException extends Exception {
    public LicenseActivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
