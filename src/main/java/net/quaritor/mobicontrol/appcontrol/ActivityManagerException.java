package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * An activity manager call failed.
 */
public class ActivityManagerException extends MobiControlException {

    public ActivityManagerException(final Throwable cause) {
        super(cause);
    }
}
