/*
 * Closes the given activity on its UI thread when a message arrives, whatever the message holds.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.MessageDeliveryException;

/**
 * Handles a restart UI message.
 */
public class CloseActivityListener implements MessageReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloseActivityListener.class);

    private final Activity activity;

    public CloseActivityListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // receive may be called off the main thread, so finish is posted to the UI thread.
        activity.runOnUiThread(() -> {
            LOGGER.debug("Restarting UI");
            activity.finish();
        });
    }
}
