/*
 * Exception that carries only a message, built on the shared MobiControlException base.
 */
package exceptions2;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * General Android Plus exception.
 */
public class SyveTroException extends MobiControlException {

    public SyveTroException(final String errorMessage) {
        super(errorMessage);
    }
}
