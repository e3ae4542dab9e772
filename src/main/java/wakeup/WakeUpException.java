/*
 * Failure type thrown by the wake-lock and scheduling code, optionally wrapping the error that
 * caused it.
 */
package wakeup;

import net.quaritor.mobicontrol.MobiControlException;

public class WakeUpException extends MobiControlException {
    public WakeUpException(String s) {
        super(s);
    }

    public WakeUpException(String s, Throwable t) {
        super(s, t);
    }
}
