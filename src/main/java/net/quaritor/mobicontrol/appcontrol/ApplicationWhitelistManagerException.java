package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Applying or removing the application whitelist failed.
 */
public class ApplicationWhitelistManagerException extends MobiControlException {

    public ApplicationWhitelistManagerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
