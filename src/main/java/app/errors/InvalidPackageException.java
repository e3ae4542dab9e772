package app.errors;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A package (an APK or an agent package file) or its name is not valid.
 */
public class InvalidPackageException extends MobiControlException {

    public InvalidPackageException(final String message) {
        super(message);
    }

    public InvalidPackageException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public InvalidPackageException(final Throwable cause) {
        super(cause);
    }
}
