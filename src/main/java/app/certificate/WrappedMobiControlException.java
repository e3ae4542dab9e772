/*
 * Lets a RuntimeException be raised as a MobiControlException by passing it to that superclass
 * constructor.
 */
package app.certificate;

import net.quaritor.mobicontrol.MobiControlException;

public class WrappedMobiControlException extends MobiControlException {
    public WrappedMobiControlException(RuntimeException runtimeException) {
        super(runtimeException);
    }
}
