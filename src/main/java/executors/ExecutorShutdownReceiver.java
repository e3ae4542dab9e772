/*
 * Stops the injected executor service and scheduled executor service when the post-shutdown
 * message arrives over the message bus.
 */
package executors;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.Preconditions2;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Shuts down executors when received shutdown event.
 */
@Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_shutdown"))
public class ExecutorShutdownReceiver implements MessageReceiver {

    private final ExecutorService executorService;
    private final ScheduledExecutorService scheduledExecutorService;

    @Inject
    public ExecutorShutdownReceiver(ExecutorService executorService,
                                    ScheduledExecutorService scheduledExecutorService) {
        // Fails at construction rather than at shutdown time if either service is missing.
        Preconditions2.checkNotNullWithMessage(executorService, "executorService parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(scheduledExecutorService, "scheduledExecutorService parameter can't be null.");
        this.executorService = executorService;
        this.scheduledExecutorService = scheduledExecutorService;
    }

    @Override
    public void receive(Message2 message) {
        // The destination is rechecked even though the Subscriptions annotation names this event,
        // so any other message is ignored.
        if ("net.quaritor.mobicontrol.lifecycle.post_shutdown".equals(message.getDestination())) {
            // shutdown stops new tasks but lets queued ones finish and does not wait; on an
            // already stopped service it has no effect.
            executorService.shutdown();
            scheduledExecutorService.shutdown();
        }
    }
}
