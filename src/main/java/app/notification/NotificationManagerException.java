/*
 * Checked exception with a message only, declared by the notification store operations.
 */
package app.notification;

import net.quaritor.mobicontrol.MobiControlException;

public class NotificationManagerException extends MobiControlException {
    private static final long serialVersionUID = 6341636963682918015L;

    public NotificationManagerException(final String message) { //NOPMD
        super(message);
    }
}
