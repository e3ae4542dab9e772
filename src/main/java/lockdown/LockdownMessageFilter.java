package lockdown;

import app.messagebus.Message2;

/**
 * Filters messages from the message bus.
 */
public interface LockdownMessageFilter {
    /**
     * Returns true when the message should be acted on by lockdown.
     */
    boolean matches(Message2 message);
}
