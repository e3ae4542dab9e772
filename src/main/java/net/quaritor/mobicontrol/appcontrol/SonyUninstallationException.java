package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A Sony MDM uninstallation failed.
 */
public class SonyUninstallationException extends MobiControlException {

    public SonyUninstallationException(final String message) {
        super(message);
    }

    public SonyUninstallationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
