/*
 * Email configuration error built on MobiControlException that carries only a message.
 */
package email.sync;

import net.quaritor.mobicontrol.MobiControlException;

public class EmailConfigException extends MobiControlException {
    public EmailConfigException(final String message) {
        super(message);
    }
}
