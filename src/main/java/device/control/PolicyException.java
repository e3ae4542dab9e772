/*
 * MobiControlException that carries only a message, with no wrapped cause.
 */
package device.control;

import net.quaritor.mobicontrol.MobiControlException;

public class PolicyException extends MobiControlException {

    public PolicyException(String msg) {
        super(msg);
    }
}
