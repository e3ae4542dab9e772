/*
 * Base DeviceShutdown that shuts the device down by starting an activity for a configured intent
 * action, and wraps any runtime failure in ShutdownException.
 */
package device.control;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ShutdownActionHandler implements DeviceShutdown {
    private static final Logger LOG = LoggerFactory.getLogger(ShutdownActionHandler.class);

    private final String action;
    private final Context context;

    public ShutdownActionHandler(final String action, final Context context) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void shutdown() throws ShutdownException {
        LOG.debug("Shutdown received");
        try {
            final Intent deviceShutdownIntent = new Intent(action);
            // NEW_TASK is required when an activity is started from a non-Activity context such as
            // an application or service.
            deviceShutdownIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(deviceShutdownIntent);
        } catch (final RuntimeException exception) {
            // Covers, e.g., ActivityNotFoundException when nothing handles the action.
            throw new ShutdownException("Failed to shutdown device", exception);
        }
    }

}
