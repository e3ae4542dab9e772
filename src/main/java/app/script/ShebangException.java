/*
 * Raised when a script's shebang line is malformed. Each constructor passes its message or cause
 * straight to MobiControlException.
 */
package app.script;

import net.quaritor.mobicontrol.MobiControlException;

public class ShebangException extends MobiControlException{
    public ShebangException(String message) {
        super(message);
    }

    public ShebangException(Throwable throwable) {
        super(throwable);
    }

    public ShebangException(String message, Throwable cause) {
        super(message, cause);
    }
}
