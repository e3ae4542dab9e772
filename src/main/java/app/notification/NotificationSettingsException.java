/*
 * Checked exception wrapping a cause, thrown by settings managers when applying notification block
 * settings.
 */
package app.notification;

import net.quaritor.mobicontrol.MobiControlException;

public class NotificationSettingsException extends MobiControlException {

    public NotificationSettingsException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
