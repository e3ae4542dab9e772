/*
 * Checked failure thrown when a boot animation cannot be set, keeping the underlying cause.
 */
package app.bootanimation;

import net.quaritor.mobicontrol.MobiControlException;

public class BootAnimationException extends MobiControlException {

    public BootAnimationException(String message, Throwable cause) {
        super(message, cause);
    }
}
