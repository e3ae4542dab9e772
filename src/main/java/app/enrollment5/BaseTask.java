/*
 * Common base for enrollment tasks: it holds the event logger through which subclasses report
 * success, warnings and failures, and supplies no-op flush, drain and receive so a subclass
 * implements send and overrides only the hooks it needs.
 */
package app.enrollment5;

import eventlog.EventLogger;
import app.events2.MessageSender;
import app.events2.TransientStore;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;

import java.util.Queue;

/**
 * Base class for auto-enrollment tasks.
 *
 */
public abstract class BaseTask implements MessageSender, MessageReceiver {
    private final EventLogger statusReporter;

    public BaseTask(final EventLogger statusReporter) {
        this.statusReporter = statusReporter;
    }

    @Override
    public void flush(final Queue<String> queue, final TransientStore transientStore) {
        // No-op
    }

    @Override
    public void drain(final Queue<String> queue, final TransientStore transientStore) {
        // No-op
    }

    /**
     * Package-private, unlike the other report methods, so only tasks in this package can log
     * errors through it.
     */
    void reportFailure(String message) {
        statusReporter.logError(message);
    }

    protected void reportSuccess(String message) {
        statusReporter.logInfo(message);
    }

    protected void reportWarning(String message) {
        statusReporter.logWarning(message);
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // Default implementation to ignore messages received
    }

}
