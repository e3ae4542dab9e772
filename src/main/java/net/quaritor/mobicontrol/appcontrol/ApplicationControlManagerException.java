package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * An application control call failed for one package.
 */
public class ApplicationControlManagerException extends MobiControlException {

    private final String packageName;

    public ApplicationControlManagerException(final String message, final String packageName) {
        super(message);
        this.packageName = packageName;
    }

    public ApplicationControlManagerException(final String message, final Throwable cause, final String packageName) {
        super(message, cause);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
