/*
 * Exception that carries a custom message together with the cause it wraps, passing both to
 * MobiControlException.
 */
package app.exceptions;

import net.quaritor.mobicontrol.MobiControlException;

public class WrappedMobiControlException extends MobiControlException {

    public WrappedMobiControlException(String customMessage, Throwable cause) {
        super(customMessage, cause);
    }

}
