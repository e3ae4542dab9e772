/*
 * Failure raised by the grant services when a permission grant state cannot be set. The
 * two-argument constructor keeps the underlying cause.
 */
package app.permission;

import net.quaritor.mobicontrol.MobiControlException;

public class PermissionException extends MobiControlException {
    public PermissionException(final String message) {
        super(message);
    }

    public PermissionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
