package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Applying the application blacklist failed.
 */
public class ApplicationBlacklistManagerException extends MobiControlException {

    public ApplicationBlacklistManagerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
