/*
 * Checked exception thrown when script command arguments are malformed.
 */
package commands;

import net.quaritor.mobicontrol.MobiControlException;

public class ArgsException extends MobiControlException {
    public ArgsException(String message) {
        super(message);
    }
}
