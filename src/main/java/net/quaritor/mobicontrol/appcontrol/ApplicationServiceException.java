package net.quaritor.mobicontrol.appcontrol;

/**
 * An application service call (install, uninstall, query) failed.
 */
public class ApplicationServiceException extends Exception {

    public ApplicationServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ApplicationServiceException(final Throwable cause) {
        super(cause);
    }
}
