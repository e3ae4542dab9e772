/*
 * Shuts down the JavaScript scheduler when the post-shutdown message arrives.
 * ExecutorService.shutdown stops new tasks from being accepted but does not interrupt tasks
 * already running.
 */
package javascript.engine;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;

import app.concurrency.JavaScriptScheduler;
import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Make sure the executor is stopped on shutdown.
 */
@Subscriptions(
    @Subscription("net.quaritor.mobicontrol.lifecycle.post_shutdown")
)
public class ShutdownListener implements MessageReceiver {

    private final ScheduledExecutorService executor;

    @Inject
    public ShutdownListener(@JavaScriptScheduler ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void receive(Message2 message) {
        // The topic is checked again here, so any other message delivered to this receiver is
        // ignored.
        if ("net.quaritor.mobicontrol.lifecycle.post_shutdown".equals(message.getTopic())) {
            executor.shutdown();
        }
    }
}
