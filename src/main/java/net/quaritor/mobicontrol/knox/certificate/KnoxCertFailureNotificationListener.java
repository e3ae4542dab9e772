/*
 * Reacts to the Knox certificate-failure broadcast by turning its message and module extras into a
 * localized audit line, then posts it on the message bus as a warning-level custom log message.
 * The bus calls receive once for each matching message, and the listener keeps no state between
 * calls beyond the injected context and bus.
 */
package net.quaritor.mobicontrol.knox.certificate;

import android.content.Context;

import com.google.inject.Inject;

import ds.message.LogLevel;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscription;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscriptions;

import comm.messages.LogEventType;

import resources.AuditEvent;

/**
 * Subscribes to certificate failure events from Knox.
 * Creates failure log messages and posts them.
 */
@Subscriptions({
        @Subscription("com.samsung.android.knox.intent.action.CERTIFICATE_FAILURE")
})
public class KnoxCertFailureNotificationListener implements MessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxCertFailureNotificationListener.class);

    private final Context context;
    private final MessageBus messageBus;

    @Inject
    public KnoxCertFailureNotificationListener(final Context context,
                    MessageBus messageBus) {
        this.context = context;
        this.messageBus = messageBus;
    }

    @Override
    public void receive(Message2 message) {
        LOGGER.debug("Got message {}", message);
        Object[] formatArgs = new Object[] {
                message.getExtras().getString("com.samsung.android.knox.intent.extra.CERTIFICATE_FAILURE_MESSAGE"),
                message.getExtras().getString("com.samsung.android.knox.intent.extra.CERTIFICATE_FAILURE_MODULE")
        };
        // The resource format takes the failure message as its first argument and the module as
        // its second, so the array order must match the format string.
        String logMessage = context.getString(AuditEvent.FAILURE_MESSAGE_FORMAT, formatArgs);
        messageBus.post(DsMessage.create(logMessage, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
    }
}
