package evnoto;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Adds message-only and message-with-cause constructors that pass straight to the superclass.
 */
public class MobiControlDetailedException extends MobiControlException {
    public MobiControlDetailedException(String message, Throwable e) {
        super(message, e);
    }

    public MobiControlDetailedException(String message) {
        super(message);
    }
}
