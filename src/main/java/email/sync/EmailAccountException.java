/*
 * Checked exception for email account operations, built on MobiControlException and carrying a
 * message, a cause or both; every EmailAccountService method declares it.
 */
package email.sync;

import net.quaritor.mobicontrol.MobiControlException;

public class EmailAccountException extends MobiControlException {
    public EmailAccountException(final String message) {
        super(message);
    }

    public EmailAccountException(final Throwable throwable) {
        super(throwable);
    }

    public EmailAccountException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
