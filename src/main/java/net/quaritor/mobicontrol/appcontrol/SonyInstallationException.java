package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A Sony MDM installation failed.
 */
public class SonyInstallationException extends MobiControlException {

    public SonyInstallationException(final String message) {
        super(message);
    }

    public SonyInstallationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
