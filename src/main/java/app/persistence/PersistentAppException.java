/*
 * Checked wrapper that carries the underlying cause, such as a device-manager SecurityException.
 */
package app.persistence;

import net.quaritor.mobicontrol.MobiControlException;

public class PersistentAppException extends MobiControlException {

    public PersistentAppException(final Throwable cause) {
        super(cause);
    }
}
