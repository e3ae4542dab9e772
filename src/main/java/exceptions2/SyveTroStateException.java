package exceptions2;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Extends the base exception directly, so catching SyveTroException does not catch this one.
 */
public class SyveTroStateException extends MobiControlException {

    public SyveTroStateException(final String message) {
        super(message);
    }
}
